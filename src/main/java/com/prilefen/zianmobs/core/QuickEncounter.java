/*
 * Builds short encounter stage lists: identical WAVE stages, a lone BOSS stage, or waves followed
 * by an optional boss. simple tests whether a list still has that shape.
 */
package com.prilefen.zianmobs.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class QuickEncounter {
  /**
   * scale picks POOL population, otherwise EXACT. nCopies makes every wave the same stage
   * instance.
   */
  public static List<Definitions.EncounterStage> waves(String mob, int waves, boolean scale) {
    if (waves < 1 || waves > 16) throw new IllegalArgumentException("Elige entre 1 y 16 oleadas");
    return Collections.nCopies(waves, new Definitions.EncounterStage(
        Definitions.StageKind.WAVE, List.of(mob), scale ? Definitions.Population.POOL : Definitions.Population.EXACT));
  }

  public static List<Definitions.EncounterStage> boss(String mob) {
    return List.of(new Definitions.EncounterStage(Definitions.StageKind.BOSS, List.of(mob)));
  }

  public static List<Definitions.EncounterStage> repeat(List<String> wave, int waves, boolean scale, String boss) {
    if (waves < 1 || waves > 16) throw new IllegalArgumentException("Elige entre 1 y 16 oleadas");
    if (wave.isEmpty()) throw new IllegalArgumentException("Elige el mob de las oleadas en Básico");
    var result = new ArrayList<>(Collections.nCopies(waves, new Definitions.EncounterStage(
        Definitions.StageKind.WAVE, wave, scale ? Definitions.Population.POOL : Definitions.Population.EXACT)));
    // An empty boss string means no boss stage is appended.
    if (!boss.isEmpty()) result.add(new Definitions.EncounterStage(Definitions.StageKind.BOSS, List.of(boss)));
    return List.copyOf(result);
  }

  /**
   * True when the list is empty, or is 1 to 16 copies of one WAVE stage, optionally followed by a
   * final BOSS stage. Example: [W, W, B] gives waves = 2 and compares both W with the first; [B]
   * gives 0 and fails.
   */
  public static boolean simple(List<Definitions.EncounterStage> stages) {
    if (stages.isEmpty()) return true;
    int waves = stages.size() - (stages.getLast().kind() == Definitions.StageKind.BOSS ? 1 : 0);
    if (waves < 1 || waves > 16) return false;
    var first = stages.getFirst();
    return first.kind() == Definitions.StageKind.WAVE && stages.subList(0, waves).stream().allMatch(first::equals);
  }

  private QuickEncounter() {}
}
