// Stand-in for Minecraft 1.21.1 (net.minecraft.stats.Stats): plain state, no game mechanics.
package net.minecraft.stats;

import net.minecraft.world.item.Item;

public final class Stats {
    public static final StatType<Item> ITEM_USED = new StatType<>();

    private Stats() {}
}
