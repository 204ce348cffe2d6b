// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.enchantment.Enchantment): plain state, no game mechanics.
package net.minecraft.world.item.enchantment;

import java.util.function.Predicate;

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

    public boolean isSupportedItem(ItemStack stack) { return supportedItems.test(stack); }

    public boolean isPrimaryItem(ItemStack stack) { return primaryItems.test(stack) && isSupportedItem(stack); }

    @Override
    public String toString() { return "Enchantment " + description.getString(); }
}
