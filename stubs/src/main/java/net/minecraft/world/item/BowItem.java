// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.BowItem): plain state, no game mechanics.
package net.minecraft.world.item;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Vanilla bow: power from draw time (full at 20 ticks, critical), one arrow taken, one durability used. */
public class BowItem extends ProjectileWeaponItem {
    public static final int DEFAULT_RANGE = 15;

    public BowItem(Item.Properties properties) { super(properties); }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (!(entity instanceof Player player)) return;
        ItemStack ammo = findProjectile(player, stack);
        if (ammo.isEmpty()) return;
        int charge = getUseDuration(stack, entity) - timeLeft;
        float power = getPowerForTime(charge);
        if (power < 0.1) return;
        List<ItemStack> projectiles = draw(stack, ammo, player);
        // This stub plays no shot sound and awards no item-used statistic, unlike Minecraft, which
        // does both for every shot whose power reaches 0.1.
        if (level instanceof ServerLevel serverLevel && !projectiles.isEmpty()) {
            InteractionHand hand = player.getUsedItemHand() != null ? player.getUsedItemHand() : InteractionHand.MAIN_HAND;
            shoot(serverLevel, player, hand, stack, projectiles, power * 3.0F, 1.0F, power == 1.0F, null);
        }
    }

    public static float getPowerForTime(int charge) {
        float f = charge / 20.0F;
        f = (f * f + f * 2.0F) / 3.0F;
        return Math.min(f, 1.0F);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) { return 72000; }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) { return UseAnim.BOW; }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!player.hasInfiniteMaterials() && findProjectile(player, stack).isEmpty()) return InteractionResultHolder.fail(stack);
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public Predicate<ItemStack> getAllSupportedProjectiles() { return ARROW_ONLY; }

    @Override
    public int getDefaultProjectileRange() { return DEFAULT_RANGE; }
}
