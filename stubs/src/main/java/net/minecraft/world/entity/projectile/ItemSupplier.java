// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.projectile.ItemSupplier): plain state, no game mechanics.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.item.ItemStack;

public interface ItemSupplier {
    ItemStack getItem();
}
