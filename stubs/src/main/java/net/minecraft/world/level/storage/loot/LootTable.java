// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.storage.loot.LootTable): plain state, no game mechanics.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/** No loot functions or pools are modelled: every table rolls nothing. */
public class LootTable {
    public static final LootTable EMPTY = new LootTable();

    public List<ItemStack> getRandomItems(LootParams params) { return new ArrayList<>(); }
}
