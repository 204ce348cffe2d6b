/*
 * A crossbow that adds 2 base damage to each arrow it fires.
 */
package com.prilefen.zianmobs;

import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class EnhancedCrossbow extends CrossbowItem {
    public EnhancedCrossbow(Item.Properties properties) { super(properties); }

    @Override
    public AbstractArrow customArrow(AbstractArrow arrow, ItemStack ammo, ItemStack weapon) {
        // Adds to the arrow's existing base damage instead of replacing it.
        arrow.setBaseDamage(arrow.getBaseDamage() + 2);
        return arrow;
    }
}
