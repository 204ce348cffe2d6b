/*
 * Scales a companion's health or armor linearly from its base value toward a fixed cap over
 * upgrade levels 0 to 10.
 */
package com.prilefen.zianmobs.core;

public final class CompanionProgression {
	public static final double MAX_HEALTH = 100.0;
	public static final double MAX_ARMOR = 75.0;

	private CompanionProgression() {}

	private static double interpolate(double base, int level, double cap) {
		if (!Double.isFinite(base) || base < 0 || level < 0 || level > 10)
			throw new IllegalArgumentException("Progreso inválido");
		// A base above the cap starts at the cap, so every level returns the cap; health with base
		// 20 at level 5 gives 20 + 80 × 5 / 10 = 60.
		double start = Math.min(base, cap);
		return Math.min(cap, start + (cap - start) * level / 10.0);
	}

	public static double health(double base, int level) { return interpolate(base, level, MAX_HEALTH); }
	public static double armor(double base, int level) { return interpolate(base, level, MAX_ARMOR); }
}
