/*
 * Checks the short player-facing references issued for claim ids. Two claims of one owner get
 * different references, made only of letters, digits and a few symbols. A reopened store returns
 * the same reference for a known claim even under a new display name. A reference resolves back
 * only for its own owner; a foreign or unknown reference raises IllegalArgumentException.
 */
package com.prilefen.zianmobs.core;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.UUID;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HumanReferencesTest {
  @TempDir Path dir;

  @Test void referencesAreStableUniquePerOwnerAndResolveOnlyForTheirOwner() throws Exception {
    UUID owner = UUID.randomUUID(), other = UUID.randomUUID(), first = UUID.randomUUID(), second = UUID.randomUUID();
    var refs = new HumanReferences(dir.resolve("references.json"), "MOBS");
    String one = refs.reference(first, owner, "Ana María"), two = refs.reference(second, owner, "Ana María");
    assertNotEquals(one, two);
    assertTrue(one.matches("[0-9A-Za-z_\\-.+]+"), one);
    // A second owner of the same claim id gets a reference of its own.
    String shared = refs.reference(first, other, "JUGADOR");

    var reopened = new HumanReferences(dir.resolve("references.json"), "MOBS");
    assertEquals(one, reopened.reference(first, owner, "Renamed"));
    assertEquals(second, reopened.resolve(two, owner));
    assertEquals(first, reopened.resolve(shared, other));
    assertThrows(IllegalArgumentException.class, () -> reopened.resolve(two, other));
    assertThrows(IllegalArgumentException.class, () -> reopened.resolve("MOBS-NADIE-9", owner));
  }
}
