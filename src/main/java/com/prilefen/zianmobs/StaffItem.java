/*
 * A sword-type item whose right-click fires a staff ability chosen from its pack name: "Ruby" or
 * "Dark Queen" gives WITHER, "Valentines" gives DRAGON, and anything else SONIC. On the server,
 * use first asks GearAbilities.acquire for "staff" with 30. SONIC then traces a 24-block beam that
 * damages the closest hurtable entity; the other kinds launch an NpcProjectile. Afterwards every
 * catalog staff goes on cooldown and the stack loses one point of durability.
 */
package com.prilefen.zianmobs;

import java.util.Optional;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class StaffItem extends SwordItem {
    private final String kind;

    StaffItem(Tier tier, Item.Properties properties, String pack) {
        super(tier, properties);
        kind = switch (pack) {
            case "Ruby", "Dark Queen" -> "WITHER";
            case "Valentines" -> "DRAGON";
            default -> "SONIC";
        };
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client reports success without acting; every effect happens on the server.
        if (level.isClientSide()) return InteractionResultHolder.success(stack);
        // A refused acquire ends the use with an action-bar message, with no cooldown and no
        // durability loss.
        if (!GearAbilities.acquire(player, "staff", 30)) {
            player.displayClientMessage(Component.literal("El báculo aún se está recargando."), true);
            return InteractionResultHolder.fail(stack);
        }
        if (kind.equals("SONIC")) {
            // Hitscan beam: stop at the first block, then pick the closest hurtable entity along the ray.
            Vec3 start = player.getEyePosition();
            Vec3 end = start.add(player.getLookAngle().scale(24));
            BlockHitResult block = level.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, player));
            // The beam is cut short at the block hit; when nothing is hit, the location is the
            // full 24-block end point.
            end = block.getLocation();
            // distance is squared, and starting it at the beam length means only entities hit
            // before the end point qualify.
            LivingEntity nearest = null; double distance = start.distanceToSqr(end);
            // The box around the beam, grown by 1, gathers candidates; each target box grows by
            // 0.25 to forgive aim, and the closest entry point wins.
            for (LivingEntity candidate : level.getEntitiesOfClass(LivingEntity.class, new AABB(start, end).inflate(1))) {
                if (!NpcCombat.canHurt(player, candidate)) continue;
                Optional<Vec3> hit = candidate.getBoundingBox().inflate(0.25D).clip(start, end);
                if (hit.isPresent() && start.distanceToSqr(hit.get()) < distance) {
                    nearest = candidate; distance = start.distanceToSqr(hit.get());
                }
            }
            Vec3 direction = player.getLookAngle();
            // One particle per whole block along the look direction up to the hit distance; a
            // squared distance of 50 gives about 7.07, so particles appear at 1 to 7 blocks.
            for (int n = 1; n <= Math.sqrt(distance); n++) {
                ((ServerLevel) level).sendParticles(ParticleTypes.SONIC_BOOM, start.x + direction.x * n, start.y + direction.y * n,
                        start.z + direction.z * n, 1, 0, 0, 0, 0);
            }
            if (nearest != null) {
                float before = nearest.getHealth();
                nearest.hurt(player.damageSources().sonicBoom(player), 10);
                // Only a hit that actually lowered health is reported to GearAbilities, so a
                // target that took no damage does not count.
                if (nearest.getHealth() < before) GearAbilities.hit(player, nearest, GearAbilities.id(stack), false);
            }
        } else {
            NpcProjectile projectile = new NpcProjectile(Mobs.PROJECTILE.get(), player, level, kind, 10);
            projectile.setWeapon(stack);
            // The launch follows the player's pitch and yaw at speed 1.3 with no inaccuracy.
            projectile.shootFromRotation(player, player.getXRot(), player.getYRot(), 0, 1.3f, 0);
            level.addFreshEntity(projectile);
        }
        // Using any staff puts every staff on cooldown.
        for (Gear.Spec spec : Gear.CATALOG) {
            // 600 ticks is 30 seconds, and the cooldown applies to every catalog id ending in
            // "_staff", not just this item.
            if (spec.id().endsWith("_staff")) player.getCooldowns().addCooldown(Gear.ITEMS.get(spec.id()).get(), 600);
        }
        // One point of durability is taken from the item in the hand that was used.
        stack.hurtAndBreak(1, player, LivingEntity.getSlotForHand(hand));
        return InteractionResultHolder.consume(stack);
    }
}
