/*
 * Movement controller that replaces the flying controller's tick. On every tick it forces no
 * gravity, then either brakes or steers velocity toward the wanted point. It also turns yaw and
 * pitch toward that point. A move request is consumed after one tick, so the navigation must set a
 * new target on each tick to keep the companion moving.
 */
package com.prilefen.zianmobs;

import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.phys.Vec3;

final class CompanionMoveControl extends FlyingMoveControl {
        CompanionMoveControl(CompanionEntity pet) {
                super(pet, 35, true);
        }

        @Override
        public void tick() {
                // Gravity is switched off again on every tick, so it cannot drift back on.
                mob.setNoGravity(true);
                mob.setZza(0);
                mob.setYya(0);
                if (operation != MoveControl.Operation.MOVE_TO) {
                        // No move target: only brake.
                        mob.setDeltaMovement(mob.getDeltaMovement().scale(.72));
                        return;
                }
                // Consuming the request means the next tick brakes unless a new target is set.
                operation = MoveControl.Operation.WAIT;
                var delta = new Vec3(wantedX - mob.getX(), wantedY - mob.getY(), wantedZ - mob.getZ());
                double distance = delta.length();
                // Speed from the flying-speed attribute, capped so the companion slows down near its target.
                double speed = Math.min(speedModifier * mob.getAttributeValue(Attributes.FLYING_SPEED) * 0.65, distance * 0.30);
                // For example, at distance 2 the cap is 0.6, so the speed is the smaller of the
                // attribute-based value and 0.6, scaled along the direction to the target.
                var desired = distance < 0.01 ? Vec3.ZERO : delta.scale(speed / distance);
                // Ease the current velocity toward the desired velocity.
                mob.setDeltaMovement(mob.getDeltaMovement().lerp(desired, 0.20));
                // 0.0025 is 0.05 squared; yaw is left unchanged when the target is almost directly
                // above or below.
                if (delta.horizontalDistanceSqr() > 0.0025) {
                        // Subtracting 90 turns the `atan2` angle into the game's yaw convention.
                        float targetYaw = (float) (Math.atan2(delta.z, delta.x) * 180.0 / Math.PI) - 90;
                        mob.setYRot(rotlerp(mob.getYRot(), targetYaw, 25));
                }
                // Pitch follows the climb angle but is clamped to ±15 degrees.
                float targetPitch = (float) Math.max(-15, Math.min(15, -Math.atan2(delta.y, Math.max(0.001, delta.horizontalDistance())) * 180.0 / Math.PI));
                mob.setXRot(rotlerp(mob.getXRot(), targetPitch, 5));
        }
}
