// Stand-in for Minecraft 1.21.1 (net.minecraft.stats.Stat): plain state, no game mechanics.
package net.minecraft.stats;

/** A statistic of one value of its type; a player's count of it is kept by the player. */
public class Stat<T> {
    private final T value;

    Stat(T value) { this.value = value; }

    @Override
    public String toString() { return "Stat{" + value + "}"; }
}
