/*
 * A bow that reaches full draw sooner than a plain bow and adds 2 base damage to each arrow it
 * fires.
 */
package com.prilefen.zianmobs;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class EnhancedBow extends BowItem {
    public static final int DRAW_TICKS = 16;

    public EnhancedBow(Item.Properties properties) { super(properties); }

    @Override
    public void releaseUsing(ItemStack stack, Level world, LivingEntity entity, int timeLeft) {
        int elapsed = Math.max(0, getUseDuration(stack, entity) - timeLeft);
        // Elapsed ticks are scaled by 20/16 before the parent computes power, so 16 ticks of
        // drawing count as 20. The scaled time is capped at 72000.
        super.releaseUsing(stack, world, entity, getUseDuration(stack, entity) - Math.min(72000, elapsed * 20 / DRAW_TICKS));
    }

    @Override
    public AbstractArrow customArrow(AbstractArrow arrow, ItemStack ammo, ItemStack weapon) {
        arrow.setBaseDamage(arrow.getBaseDamage() + 2);
        return arrow;
    }
}
