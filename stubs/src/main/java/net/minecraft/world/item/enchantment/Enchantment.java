// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.enchantment.Enchantment): plain state, no game mechanics.
package net.minecraft.world.item.enchantment;

import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * An enchantment with its description, level range, weight and which items accept it (supported)
 * or get it from the enchanting table (primary). Effects are not modelled.
 */
public class Enchantment {
    private final Component description;
    private final int maxLevel;
    private final int weight;
    private final Predicate<ItemStack> supportedItems;
    private final Predicate<ItemStack> primaryItems;

    public Enchantment(Component description, int maxLevel, int weight, Predicate<ItemStack> supportedItems, Predicate<ItemStack> primaryItems) {
        this.description = description;
        this.maxLevel = maxLevel;
        this.weight = weight;
        this.supportedItems = supportedItems;
        this.primaryItems = primaryItems;
    }

    public Component description() { return description; }
    public int getMaxLevel() { return maxLevel; }
    public int getMinLevel() { return 1; }
    public int getWeight() { return weight; }
    public int getMinCost(int level) { return 1 + (level - 1) * 10; }
    public int getMaxCost(int level) { return getMinCost(level) + 15; }
    public int getAnvilCost() { return 1; }

    public boolean isSupportedItem(ItemStack stack) { return supportedItems.test(stack); }

    public boolean isPrimaryItem(ItemStack stack) { return primaryItems.test(stack) && isSupportedItem(stack); }

    public boolean canEnchant(ItemStack stack) { return isSupportedItem(stack); }

    public static boolean areCompatible(Holder<Enchantment> first, Holder<Enchantment> second) { return !first.equals(second); }

    public static Component getFullname(Holder<Enchantment> enchantment, int level) {
        return enchantment.value().description().copy().append(" " + level);
    }

    @Override
    public String toString() { return "Enchantment " + description.getString(); }
}
