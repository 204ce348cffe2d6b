/*
 * The target is base plus two per extra player, capped at 8: base 2 with 5 players gives 8.
 */
package com.prilefen.zianmobs.core;

public final class ZonePopulation {
  private ZonePopulation() {}
  public static int target(int base, int players) {
    if (base < 1 || base > 3 || players < 1) throw new IllegalArgumentException("Population");
    return (int) Math.min(8L, base + 2L * (players - 1));
  }
}
