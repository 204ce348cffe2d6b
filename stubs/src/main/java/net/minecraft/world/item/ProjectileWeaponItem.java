// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.ProjectileWeaponItem): plain state, no game mechanics.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;

public abstract class ProjectileWeaponItem extends Item {
    public static final Predicate<ItemStack> ARROW_ONLY = stack -> stack.is(ItemTags.ARROWS);
    /**
     * In this stub ARROW_OR_FIREWORK is identical to ARROW_ONLY, while the game also accepts
     * firework rockets.
     */
    public static final Predicate<ItemStack> ARROW_OR_FIREWORK = ARROW_ONLY;

    public ProjectileWeaponItem(Item.Properties properties) { super(properties); }

    public Predicate<ItemStack> getSupportedHeldProjectiles() { return getAllSupportedProjectiles(); }

    public abstract Predicate<ItemStack> getAllSupportedProjectiles();

    public abstract int getDefaultProjectileRange();

    @Override
    public int getEnchantmentValue() { return 1; }

    /** NeoForge hook: lets a weapon change the arrow it fires (for example its damage). */
    public AbstractArrow customArrow(AbstractArrow arrow, ItemStack projectileStack, ItemStack weapon) { return arrow; }

    /** The ammo a player would fire: a held projectile (offhand first), else the first in the inventory; creative gets an arrow. */
    protected ItemStack findProjectile(LivingEntity shooter, ItemStack weapon) {
        if (!(shooter instanceof Player player)) return new ItemStack(Items.ARROW);
        Predicate<ItemStack> held = getSupportedHeldProjectiles();
        if (held.test(player.getItemInHand(InteractionHand.OFF_HAND))) return player.getItemInHand(InteractionHand.OFF_HAND);
        if (held.test(player.getItemInHand(InteractionHand.MAIN_HAND))) return player.getItemInHand(InteractionHand.MAIN_HAND);
        Inventory inventory = player.getInventory();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (getAllSupportedProjectiles().test(stack)) return stack;
        }
        return player.hasInfiniteMaterials() ? new ItemStack(Items.ARROW) : ItemStack.EMPTY;
    }

    /** Takes one projectile from the ammo stack (a creative shooter keeps it). */
    protected static List<ItemStack> draw(ItemStack weapon, ItemStack ammo, LivingEntity shooter) {
        // Always draws exactly one projectile, whereas the game can draw more because of the
        // multishot enchantment.
        List<ItemStack> result = new ArrayList<>();
        if (ammo.isEmpty()) return result;
        if (shooter.hasInfiniteMaterials()) result.add(ammo.copyWithCount(1));
        else result.add(ammo.split(1));
        return result;
    }

    protected Projectile createProjectile(net.minecraft.world.level.Level level, LivingEntity shooter, ItemStack weapon, ItemStack ammo, boolean isCrit) {
        ArrowItem arrowItem = ammo.getItem() instanceof ArrowItem a ? a : (ArrowItem) Items.ARROW;
        AbstractArrow arrow = arrowItem.createArrow(level, ammo, shooter, weapon);
        if (isCrit) arrow.setCritArrow(true);
        return customArrow(arrow, ammo, weapon);
    }

    /** Spawns one projectile per drawn stack in the shooter's look direction and wears the weapon. */
    protected void shoot(ServerLevel level, LivingEntity shooter, InteractionHand hand, ItemStack weapon, List<ItemStack> projectiles,
                         float velocity, float inaccuracy, boolean isCrit, LivingEntity target) {
        for (ItemStack ammo : projectiles) {
            if (ammo.isEmpty()) continue;
            Projectile projectile = createProjectile(level, shooter, weapon, ammo, isCrit);
            // Every projectile leaves along the shooter's own rotation with no spread angle and
            // the target argument is ignored, while the game fans multiple projectiles out and
            // lets each weapon aim them itself.
            projectile.shootFromRotation(shooter, shooter.getXRot(), shooter.getYRot(), 0.0F, velocity, inaccuracy);
            level.addFreshEntity(projectile);
            weapon.hurtAndBreak(1, shooter, LivingEntity.getSlotForHand(hand));
            if (weapon.isEmpty()) break;
        }
    }
}
