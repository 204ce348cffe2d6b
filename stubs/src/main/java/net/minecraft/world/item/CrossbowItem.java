// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.CrossbowItem): plain state, no game mechanics.
package net.minecraft.world.item;

import java.util.function.Predicate;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Charging and firing are not modelled; use only starts using the item. */
public class CrossbowItem extends ProjectileWeaponItem {
    public static final int DEFAULT_RANGE = 8;

    public CrossbowItem(Item.Properties properties) { super(properties); }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // This stub starts using the item even with no ammunition; Minecraft fails then.
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    public static boolean isCharged(ItemStack stack) { var projectiles = stack.get(net.minecraft.core.component.DataComponents.CHARGED_PROJECTILES); return projectiles != null && !projectiles.isEmpty(); }

    /**
     * This stub always gives 25 ticks; Minecraft starts from 25 and shortens the time with Quick
     * Charge.
     */
    public static int getChargeDuration(ItemStack stack, LivingEntity shooter) { return 25; }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) { return getChargeDuration(stack, entity) + 3; }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) { return UseAnim.CROSSBOW; }

    @Override
    public Predicate<ItemStack> getSupportedHeldProjectiles() { return ARROW_OR_FIREWORK; }

    @Override
    public Predicate<ItemStack> getAllSupportedProjectiles() { return ARROW_ONLY; }

    @Override
    public int getDefaultProjectileRange() { return DEFAULT_RANGE; }
}
