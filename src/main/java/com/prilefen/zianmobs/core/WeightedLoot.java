package com.prilefen.zianmobs.core;

import java.util.ArrayList;
import java.util.List;
import java.util.random.RandomGenerator;

public final class WeightedLoot {
  /** rolls picks with replacement, each entry with probability weight / total weight. */
  public static List<Definitions.LootEntry> select(List<Definitions.LootEntry> entries, int rolls, RandomGenerator random) {
    if (entries.isEmpty()) return List.of();
    int total = entries.stream().mapToInt(Definitions.LootEntry::weight).sum();
    var picks = new ArrayList<Definitions.LootEntry>();
    for (int i = 0; i < rolls; i++) {
      int roll = random.nextInt(total);
      for (var entry : entries) if ((roll -= entry.weight()) < 0) { picks.add(entry); break; }
    }
    return List.copyOf(picks);
  }

  /** Each entry on its own with probability weight percent, so the result may be empty. */
  public static List<Definitions.LootEntry> independent(List<Definitions.LootEntry> entries, RandomGenerator random) {
    return entries.stream().filter(entry -> random.nextInt(100) < entry.weight()).toList();
  }

  private WeightedLoot() {}
}
