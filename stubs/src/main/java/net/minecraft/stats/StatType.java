// Stand-in for Minecraft 1.21.1 (net.minecraft.stats.StatType): plain state, no game mechanics.
package net.minecraft.stats;

import java.util.IdentityHashMap;
import java.util.Map;

/** One statistic per value (an item, an entity type…), made on first use. */
public class StatType<T> {
    private final Map<T, Stat<T>> stats = new IdentityHashMap<>();

    public Stat<T> get(T value) { return stats.computeIfAbsent(value, Stat::new); }
}
