// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.enchantment.EnchantmentHelper): plain state, no game mechanics.
package net.minecraft.world.item.enchantment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class EnchantmentHelper {
    public static DataComponentType<ItemEnchantments> getComponentType(ItemStack stack) {
        return stack.is(Items.ENCHANTED_BOOK) ? DataComponents.STORED_ENCHANTMENTS : DataComponents.ENCHANTMENTS;
    }

    public static ItemEnchantments updateEnchantments(ItemStack stack, Consumer<ItemEnchantments.Mutable> updater) {
        DataComponentType<ItemEnchantments> type = getComponentType(stack);
        ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(stack.getOrDefault(type, ItemEnchantments.EMPTY));
        updater.accept(mutable);
        ItemEnchantments result = mutable.toImmutable();
        stack.set(type, result);
        return result;
    }

    /**
     * Enchanting-table offers: nothing for items with no enchantability; otherwise one random
     * candidate (primary for the item, or any for a book) at level 1.
     */
    public static List<EnchantmentInstance> selectEnchantment(RandomSource random, ItemStack stack, int level, Stream<Holder<Enchantment>> possible) {
        List<EnchantmentInstance> result = new ArrayList<>();
        if (stack.getItem().getEnchantmentValue() <= 0 || level <= 0) return result;
        boolean book = stack.is(Items.BOOK);
        List<Holder<Enchantment>> candidates = possible.filter(h -> book || h.value().isPrimaryItem(stack)).toList();
        // The pick is uniform and ignores weight, and the level only gates the result, unlike
        // vanilla's weighted, cost-based pick of possibly several enchantments.
        if (!candidates.isEmpty()) result.add(new EnchantmentInstance(candidates.get(random.nextInt(candidates.size())), 1));
        return result;
    }

    private EnchantmentHelper() {}
}
