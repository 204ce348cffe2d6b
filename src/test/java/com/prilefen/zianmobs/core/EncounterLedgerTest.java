/*
 * Covers the persisted encounter ledger, where a Run carries a stage number, phase, ready time,
 * spawn slots and players. defeated marks a slot as killed and advances the phase once a stage is
 * cleared. updateWait moves a pending ready time when the pause or respawn setting changes. Each
 * check writes through one ledger and reads back through a fresh instance, so every change must
 * already be on disk.
 */
package com.prilefen.zianmobs.core;

import static com.prilefen.zianmobs.core.EncounterLedger.Phase.*;
import static org.junit.jupiter.api.Assertions.*;

import com.prilefen.zianmobs.core.EncounterLedger.Run;
import com.prilefen.zianmobs.core.EncounterLedger.Spawn;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EncounterLedgerTest {
  @TempDir Path dir;
  final UUID run = UUID.randomUUID(), player = UUID.randomUUID(), a = UUID.randomUUID(), b = UUID.randomUUID();
  final long now = 1_000_000L;

  static Spawn slot(UUID id) { return new Spawn(id, "guard", new Definitions.Point(1.5, 64, 1.5, 90.5f), false); }

  /** Reads the file through a new instance, as the self-tests do. */
  Run stored() throws Exception { return new EncounterLedger(dir.resolve("encounters.json")).get("z"); }

  @Test void lastSlotOfAStageWaitsAndLastStageCompletes() throws Exception {
    var ledger = new EncounterLedger(dir.resolve("encounters.json"));
    assertNull(ledger.get("z"));
    ledger.put(new Run(run, "z", 1, ACTIVE, 0, List.of(slot(a), slot(b)), Set.of(player)));
    // The numbers after the slot are 2 stages, a 1 s pause and a 10 s respawn; killing a returns
    // true but leaves the run ACTIVE while b still stands.
    assertTrue(ledger.defeated("z", run, a, 2, 1, 10, now));
    assertEquals(ACTIVE, stored().phase());
    assertFalse(ledger.defeated("z", run, a, 2, 1, 10, now), "a defeated slot counts once");
    assertFalse(ledger.defeated("z", UUID.randomUUID(), b, 2, 1, 10, now), "another run's slot is ignored");
    assertTrue(ledger.defeated("z", run, b, 2, 1, 10, now));
    // With every slot down in stage 1 of 2, the run turns WAITING with readyAt equal to now plus
    // the 1 s pause, and both slots are kept, marked defeated.
    assertEquals(new Run(run, "z", 1, WAITING, now + 1_000, List.of(
        new Spawn(a, "guard", slot(a).point(), true), new Spawn(b, "guard", slot(b).point(), true)), Set.of(player)), stored());

    // After the last stage of 2 is cleared, the run is COMPLETE, readyAt is now plus the 10 s
    // respawn, and baseMobs reads the 2 passed in.
    ledger.put(new Run(run, "z", 2, ACTIVE, 0, List.of(slot(a)), Set.of(player), 2, 1));
    assertTrue(ledger.defeated("z", run, a, 2, 1, 10, now));
    var complete = stored();
    assertEquals(List.of(COMPLETE, now + 10_000, 2), List.of(complete.phase(), complete.readyAt(), complete.baseMobs()));
    // The in-memory copy must equal what a fresh instance loads.
    assertEquals(ledger.get("z"), complete);
  }

  @Test void updateWaitShiftsOnlyTheDelayOfTheCurrentPhase() throws Exception {
    var ledger = new EncounterLedger(dir.resolve("encounters.json"));
    ledger.put(new Run(run, "z", 1, WAITING, now, List.of(), Set.of()));
    // The pause goes from 1 to 4 s, so a WAITING run's readyAt moves forward by 3000 ms; the
    // respawn values play no part here.
    ledger.updateWait("z", 1, 4, 10, 99);
    assertEquals(now + 3_000, stored().readyAt());
    ledger.put(new Run(run, "z", 2, COMPLETE, now, List.of(), Set.of()));
    // A COMPLETE run shifts by the respawn change instead: going from 10 to 5 s moves readyAt back
    // 5000 ms, below now.
    ledger.updateWait("z", 1, 4, 10, 5);
    assertEquals(now - 5_000, stored().readyAt());
    ledger.put(new Run(run, "z", 2, CANCELLED, 0, List.of(), Set.of()));
    // A CANCELLED run keeps its readyAt of 0 unchanged.
    ledger.updateWait("z", 1, 4, 10, 5);
    assertEquals(0, stored().readyAt());
  }
}
