// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.component.ChargedProjectiles): plain state, no game mechanics.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The projectiles loaded into a crossbow. */
public record ChargedProjectiles(List<ItemStack> items) {
    public boolean contains(Item item) { return items.stream().anyMatch(stack -> stack.is(item)); }

    public boolean isEmpty() { return items.isEmpty(); }
}
