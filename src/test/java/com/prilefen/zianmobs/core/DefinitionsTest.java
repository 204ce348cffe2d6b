/*
 * Exercises the zone and encounter definitions: id validation, loot count bounds, stage
 * construction rules, Gson parsing of sparse and full zones, and the block-inclusive bounds check.
 * It also covers how a zone lays out its stages, either from legacy wave settings via plan or from
 * an explicit list via withStages. The shared points and stages are built once, and legacy() gives
 * the base zone that the other tests derive from.
 */
package com.prilefen.zianmobs.core;

import static com.prilefen.zianmobs.core.Definitions.Population.EXACT;
import static com.prilefen.zianmobs.core.Definitions.Population.POOL;
import static com.prilefen.zianmobs.core.Definitions.StageKind.BOSS;
import static com.prilefen.zianmobs.core.Definitions.StageKind.WAVE;
import static org.junit.jupiter.api.Assertions.*;

import com.prilefen.zianmobs.core.Definitions.EncounterStage;
import com.prilefen.zianmobs.core.Definitions.LootEntry;
import com.prilefen.zianmobs.core.Definitions.Point;
import com.prilefen.zianmobs.core.Definitions.ZoneSpec;
import java.util.List;
import org.junit.jupiter.api.Test;

class DefinitionsTest {
  /**
   * HIGH has a fractional x and the points carry a yaw, yet the contains test shows the box covers
   * whole blocks from 10,200,10 to 12,204,14 inclusive.
   */
  static final Point LOW = new Point(10, 200, 10, 37.4f), HIGH = new Point(12.9, 204, 14, 0);
  static final EncounterStage GUARD = new EncounterStage(WAVE, List.of("guard")), LORD = new EncounterStage(BOSS, List.of("lord"));

  /** Two waves of "guard", pause 1 s, respawn 10 s, no boss and no stages. */
  static ZoneSpec legacy() { return new ZoneSpec("smoke_zone", "minecraft:overworld", LOW, HIGH, List.of(), List.of("guard"), 2, 1, 10, "", false); }

  /**
   * Names of exactly 32 characters pass while 33 fail; empty, uppercase, hyphenated and null names
   * all raise IllegalArgumentException.
   */
  @Test void idAcceptsOnlyLowercaseDigitsAndUnderscoreUpTo32() {
    Definitions.id("npc_centinela_carmesi"); Definitions.id("a".repeat(32));
    for (String bad : new String[] {"", "Guard", "mgr-x", "a".repeat(33), null})
      assertThrows(IllegalArgumentException.class, () -> Definitions.id(bad), String.valueOf(bad));
  }

  /**
   * The last two numbers are a minimum and maximum count: a minimum of 0 and a minimum above the
   * maximum are refused, and equal values are kept.
   */
  @Test void lootEntryCountStartsAtOneAndMinNeverExceedsMax() {
    assertEquals(2, new LootEntry("{}", 10, 2, 2).max());
    assertThrows(IllegalArgumentException.class, () -> new LootEntry("{}", 10, 0, 1));
    assertThrows(IllegalArgumentException.class, () -> new LootEntry("{}", 10, 3, 2));
  }

  /**
   * A stage built without a population gets EXACT, whether it is made in code or from JSON lacking
   * that field; a boss stage with two mobs and a wave with no mobs are refused.
   */
  @Test void stagePopulationDefaultsToExactAndBossHoldsExactlyOneMob() {
    assertEquals(EXACT, GUARD.population());
    assertEquals(GUARD, AtomicJson.GSON.fromJson("{\"kind\":\"WAVE\",\"team\":[\"guard\"]}", EncounterStage.class));
    assertThrows(IllegalArgumentException.class, () -> new EncounterStage(BOSS, List.of("lord", "lord")));
    assertThrows(IllegalArgumentException.class, () -> new EncounterStage(WAVE, List.of()));
  }

  /**
   * Old-format JSON without stages or a name leaves stages null, while name falls back to the id
   * and the other missing strings and lists become empty; totalStages then equals the waves count
   * of 2. Both the legacy zone and a staged one with a POOL wave must survive toJson and fromJson
   * unchanged, and the 21-argument constructor also validates, rejecting the final zone.
   */
  @Test void sparseZoneJsonIsNormalisedAndZonesSurviveGsonRoundTrip() {
    var sparse = AtomicJson.GSON.fromJson("{\"id\":\"old\",\"dimension\":\"minecraft:overworld\",\"first\":{\"x\":1,\"y\":2,\"z\":3},"
        + "\"second\":{\"x\":4,\"y\":5,\"z\":6},\"team\":[\"guard\"],\"waves\":2,\"pauseSeconds\":1,\"respawnSeconds\":10}", ZoneSpec.class);
    assertNull(sparse.stages());
    assertEquals(List.of("old", "", "", List.of(), List.of()), List.of(sparse.name(), sparse.boss(), sparse.completionLoot(), sparse.points(), sparse.waveTeams()));
    assertEquals(2, sparse.totalStages());
    for (var zone : List.of(legacy(), legacy().withStages(List.of(new EncounterStage(WAVE, List.of("guard"), POOL), LORD))))
      assertEquals(zone, AtomicJson.GSON.fromJson(AtomicJson.GSON.toJson(zone), ZoneSpec.class));
    assertThrows(IllegalArgumentException.class, () -> new ZoneSpec("on", "minecraft:overworld", LOW, HIGH, List.of(), List.of(), 1, 1, 10, "", true,
        null, 0, 0, 0, 0, "On", "", List.of(), List.of(), true));
  }

  /**
   * plan(boss, waveTeams) yields the waves and then one boss stage, so 2 waves plus "lord" gives 3
   * stages. Wave 1's team list is empty and falls back to the zone team "guard", while wave 2 uses
   * its archers. Only wave stages get the "Oleada n de m" label, and stages() stays null even
   * though encounterStages() reports all three.
   */
  @Test void legacyPlanRunsWavesThenBossUsingWaveTeamsOrTheDefaultTeam() {
    var zone = legacy().plan("lord", List.of(List.of(), List.of("archer", "archer")));
    assertEquals(List.of(3, 2), List.of(zone.totalStages(), zone.waveCount()));
    assertEquals(List.of(false, false, true), List.of(zone.bossStage(1), zone.bossStage(2), zone.bossStage(3)));
    assertEquals(List.of(List.of("guard"), List.of("archer", "archer"), List.of("lord")), List.of(zone.teamForStage(1), zone.teamForStage(2), zone.teamForStage(3)));
    assertEquals(List.of("Oleada 1 de 2", "Oleada 2 de 2"), List.of(zone.stageLabel(1), zone.stageLabel(2)));
    assertFalse(zone.stageLabel(3).startsWith("Oleada"));
    assertEquals(List.of(GUARD, new EncounterStage(WAVE, List.of("archer", "archer")), LORD), zone.encounterStages());
    assertNull(zone.stages());
    // A wave without any team is not offered to the stage editor.
    var empty = new ZoneSpec("draft", "minecraft:overworld", LOW, HIGH, List.of(), List.of(), 2, 1, 10, "", false).plan("", List.of(List.of(), List.of("guard")));
    // Here the zone team is empty as well, so wave 1 has no fallback, and the empty boss name adds
    // no boss stage, leaving only GUARD.
    assertEquals(List.of(GUARD), empty.encounterStages());
  }

  /**
   * With explicit stages the waves field of 2 is kept but not used for counting: there are three
   * stages, only one of them a wave, so its label reads "Oleada 1 de 1". A label past the end must
   * not throw, referencedMobs lists each mob once in first-use order, and plan with no wave teams
   * is refused on this zone.
   */
  @Test void stagedPlanFollowsItsStagesAndKeepsWaves() {
    var zone = legacy().withStages(List.of(LORD, GUARD, LORD));
    assertEquals(List.of(2, 3, 1), List.of(zone.waves(), zone.totalStages(), zone.waveCount()));
    assertEquals(List.of(true, false, true), List.of(zone.bossStage(1), zone.bossStage(2), zone.bossStage(3)));
    assertEquals(List.of("guard"), zone.teamForStage(2));
    assertEquals("Oleada 1 de 1", zone.stageLabel(2));
    assertDoesNotThrow(() -> zone.stageLabel(4));
    assertEquals(List.of(LORD, GUARD, LORD), zone.encounterStages());
    assertEquals(List.of("lord", "guard"), List.copyOf(zone.referencedMobs()));
    assertThrows(IllegalArgumentException.class, () -> zone.plan("lord", List.of()));
  }

  /**
   * HIGH's blocks end just below 13, 205 and 15, so 12.999, 204.999, 14.999 is inside while 13,
   * 205 or 9.999 on any one axis is outside; the same point in the nether is outside.
   */
  @Test void containsIsBlockInclusiveOnEveryAxisAndDimensionBound() {
    var zone = legacy();
    assertTrue(zone.contains("minecraft:overworld", 10, 200, 10));
    assertTrue(zone.contains("minecraft:overworld", 12.999, 204.999, 14.999));
    assertFalse(zone.contains("minecraft:overworld", 13, 201, 11));
    assertFalse(zone.contains("minecraft:overworld", 11, 205, 11));
    assertFalse(zone.contains("minecraft:overworld", 11, 201, 9.999));
    assertFalse(zone.contains("minecraft:the_nether", 11, 201, 11));
  }
}
