/*
 * Holds a companion's health and three timestamps, with transitions between alive and waiting to
 * revive returning new instances. A reviveAt of 0 means alive; a positive value marks a death that
 * lasts until that moment.
 */
package com.prilefen.zianmobs.core;

public record CompanionLife(double health, long reviveAt, long supportAt, long attackAt) {
	public CompanionLife {
		if (!Double.isFinite(health) || health < 0 || health > 2000 || reviveAt < 0 || supportAt < 0 || attackAt < 0)
			throw new IllegalArgumentException("Estado de compañero inválido");
	}

	public CompanionLife(double health, long reviveAt, long supportAt) { this(health, reviveAt, supportAt, 0); }

	public boolean dead(long now) { return reviveAt > now; }

	public CompanionLife stored(double maximum, boolean heal) {
		// A dead companion keeps its stored health; a living one is set to maximum when healing or
		// otherwise capped to it.
		return new CompanionLife(reviveAt > 0 ? health : heal ? maximum : Math.min(health, maximum), reviveAt, supportAt, attackAt);
	}

	public CompanionLife revived(double maximum, long now) {
		// Revival only happens once now reaches reviveAt, restoring full health and clearing
		// reviveAt; otherwise the same instance is returned.
		return reviveAt > 0 && now >= reviveAt ? new CompanionLife(maximum, 0, supportAt, attackAt) : this;
	}

	public CompanionLife died(long now, int seconds) {
		// Seconds are scaled by 1000 onto now, so timestamps are milliseconds: now 5000 and 30
		// seconds give reviveAt 35000; an overflowing sum throws ArithmeticException.
		return new CompanionLife(0, Math.addExact(now, (long)seconds * 1000), supportAt, attackAt);
	}

	public static boolean unlocked(long grantUntil, long now) { return grantUntil > now; }
}
