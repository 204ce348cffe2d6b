/*
 * Searches a fixed set of candidate points around the owner: heights form the outer loop, then
 * radii, then four angles relative to the owner's facing. It returns the first point within 16
 * blocks of the owner that passes `safe`, or null if none does. The order of the heights prefers
 * points near shoulder height before higher or lower ones.
 */
package com.prilefen.zianmobs;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Picks a safe, collision-free hover point around the owner. */
final class CompanionFlightTargets {
        /**
         * Tries 14 heights × 2 radii × 4 angles (112 points) while following, or × 3 radii (168
         * points) otherwise.
         */
        static Vec3 find(CompanionEntity pet, ServerPlayer owner, boolean follow) {
                double yaw = Math.toRadians(owner.getYRot());
                double[] heights = {1.15, .65, .15, 1.65, -.35, 2.15, 3.15, 4.15, 5.15, 6.15, 8.15, 10.15, 12.15, 14.15};
                var lead = follow
                                ? owner.getDeltaMovement().multiply(3, 1, 3)
                                : Vec3.ZERO;
                // The lead is the owner's horizontal velocity times 3, capped at length 1; for
                // example, (0.5, 0, 0) becomes (1.5, 0, 0) and then (1, 0, 0), shifting the whole
                // search ahead of a moving owner.
                if (lead.lengthSqr() > 1) lead = lead.normalize();
                // The companion's UUID picks which side of the owner is tried first.
                double side = (pet.getUUID().getLeastSignificantBits() & 1L) == 0 ? 0 : Math.PI;
                // Following uses only the two nearer radii, keeping the companion close while the
                // owner moves.
                double[] radii = follow ? new double[] {1.8, 2.5} : new double[] {1.8, 2.5, 3.5};
                for (double height : heights) for (double radius : radii) for (double angle : new double[] {side, side + Math.PI, side + Math.PI / 2, side - Math.PI / 2}) {
                        var target = new Vec3(
                                        owner.getX() + Math.cos(yaw + angle) * radius + lead.x,
                                        // A small deterministic bob while following.
                                        owner.getY() + height + (follow ? Math.sin((pet.tickCount + pet.getId()) * 0.07) * 0.05 : 0),
                                        owner.getZ() + Math.sin(yaw + angle) * radius + lead.z);
                        // 256 is 16 blocks squared, measured from the owner's position.
                        if (target.distanceToSqr(owner.position()) <= 256 && safe(pet, target)) return target;
                }
                return null;
        }

        static boolean safe(CompanionEntity pet, Vec3 target) {
                Level level = pet.level();
                // The companion's current box is translated to the target, so the test uses its
                // real size.
                AABB box = pet.getBoundingBox().move(target.subtract(pet.position()));
                if (box.minY < level.getMinBuildHeight() || box.maxY > level.getMaxBuildHeight()) return false;
                var min = BlockPos.containing(box.minX, box.minY, box.minZ);
                var max = BlockPos.containing(box.maxX, box.maxY, box.maxZ);
                // Both corners of the box must be in loaded chunks and inside the world border,
                // and the box must be free of blocks, other collisions and liquid.
                return level.hasChunkAt(min) && level.hasChunkAt(max)
                                && level.getWorldBorder().isWithinBounds(min)
                                && level.getWorldBorder().isWithinBounds(max)
                                && level.noCollision(pet, box) && !level.containsAnyLiquid(box);
        }
}
