// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.crafting.Ingredient): plain state, no game mechanics.
package net.minecraft.world.item.crafting;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class Ingredient implements Predicate<ItemStack> {
    private final List<ItemStack> items;
    private final TagKey<Item> tag;

    private Ingredient(List<ItemStack> items, TagKey<Item> tag) {
        this.items = items;
        this.tag = tag;
    }

    public static Ingredient of(ItemLike... items) {
        return new Ingredient(Arrays.stream(items).map(ItemStack::new).toList(), null);
    }

    @Override
    public boolean test(ItemStack stack) {
        if (stack == null) return false;
        if (tag != null) return stack.is(tag);
        // An ingredient made from no items matches nothing here, not even an empty stack, which
        // vanilla accepts.
        for (ItemStack item : items) if (stack.is(item.getItem())) return true;
        return false;
    }
}
