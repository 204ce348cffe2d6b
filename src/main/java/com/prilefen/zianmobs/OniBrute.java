/*
 * Drives a hostile mob that deals no damage through the normal melee path and instead runs one of
 * three timed skills on the server: a double frontal swing, a heavy all-round slam with knockback,
 * or a warcry that speeds itself and slows nearby players. tick() picks a skill when cooldowns,
 * line of sight and range allow, reading limits from Tuning by asset(). It then counts skillTicks
 * to fire hit() or the warcry on fixed ticks. Each skill plays the trigger of the same name on the
 * "main" animation controller.
 */
package com.prilefen.zianmobs;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;

public final class OniBrute extends CursedOne {
    /**
     * -1 means no skill is running; 0 or more counts the ticks since the current skill started.
     */
    private int skillTicks = -1;
    /**
     * Skill index as used in tick(): 0 is "atk", 1 is "heavy", 2 is "warcry".
     */
    private int skill;
    private int warcryCooldown;
    private int skillCooldown;

    public OniBrute(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder attributes() {
        return CursedOne.attributes().add(Attributes.MAX_HEALTH, 50.0)
                .add(Attributes.ATTACK_DAMAGE, 10.0).add(Attributes.MOVEMENT_SPEED, 0.25);
    }

    @Override
    protected void tickDeath() {
        deathTime++;
        // Keeps the body for 60 ticks before removing it on the server. The isRemoved check stops
        // the event and the removal from repeating.
        if (deathTime >= 60 && !level().isClientSide && !isRemoved()) {
            level().broadcastEntityEvent(this, (byte) 60);
            remove(RemovalReason.KILLED);
        }
    }

    @Override
    public String asset() {
        return "oni_brute";
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // Returning false turns off the inherited melee attack, so damage comes only from hit().
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide || !isAlive()) return;
        // The skill cooldown runs even when Tuning disables attacks, but the warcry cooldown only
        // counts down while attacks are enabled.
        if (skillCooldown > 0) skillCooldown--;
        if (!Tuning.attack(asset()).enabled()) return;
        if (warcryCooldown > 0) warcryCooldown--;
        if (skillTicks < 0) {
            // Checks only every fifth tick, and only for a visible, living target inside the roar
            // radius.
            if (skillCooldown == 0 && tickCount % 5 == 0 && getTarget() != null
                    && getTarget().isAlive() && hasLineOfSight(getTarget())
                    && distanceToSqr(getTarget()) <= Math.pow(Tuning.attack(asset()).roarRadius(), 2)) {
                int choice = random.nextInt(3);
                // A rejected choice sets no cooldown, so a new random pick is tried five ticks
                // later.
                if (choice == 2 && warcryCooldown > 0) return;
                // 20.25 is 4.5 squared and 25 is 5 squared, so "atk" needs the target within 4.5
                // blocks and "heavy" within 5, even if the roar radius is larger.
                if (choice < 2 && distanceToSqr(getTarget()) > (choice == 0 ? 20.25 : 25)) return;
                skill = choice;
                skillTicks = 0;
                skillCooldown = Tuning.attack(asset()).cooldown(); triggerAnim("main", choice == 0 ? "atk" : choice == 1 ? "heavy" : "warcry");
                if (choice == 2) warcryCooldown = Tuning.attack(asset()).roarCooldown();
            }
            return;
        }
        // Holds the mob in place for the whole skill.
        getNavigation().stop();
        skillTicks++;
        // "atk" strikes twice, at ticks 20 and 40, in a 220° cone in front.
        if (skill == 0 && (skillTicks == 20 || skillTicks == 40)) hit(Tuning.attack(asset()).radius(), 220, false);
        // "heavy" strikes once at tick 14. An angle of 360 skips the cone test, so it hits all
        // around and adds knockback.
        if (skill == 1 && skillTicks == 14) hit(Tuning.attack(asset()).radius(), 360, true);
        if (skill == 2 && skillTicks == 10) {
            addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, Tuning.attack(asset()).roarSeconds() * 20, 1));
            for (Player player : level().getEntitiesOfClass(Player.class,
                    getBoundingBox().inflate(Tuning.attack(asset()).roarRadius()),
                    p -> !p.isCreative() && !p.isSpectator())) {
                if (distanceToSqr(player) <= Math.pow(Tuning.attack(asset()).roarRadius(), 2))
                    player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, Tuning.attack(asset()).roarSeconds() * 20, 1));
            }
            playSound(SoundEvents.ILLUSIONER_CAST_SPELL, 0.5f, 1.5f);
            if (level() instanceof ServerLevel server)
                server.sendParticles(ParticleTypes.CHERRY_LEAVES, getX(), getY() + 1, getZ(), 30, 1, 1, 1, 0.1);
        }
        // Skills last 50, 30 and 20 ticks. Resetting to -1 lets a new skill be chosen.
        if (skillTicks >= (skill == 0 ? 50 : skill == 1 ? 30 : 20)) skillTicks = -1;
    }

    private void hit(double radius, double angle, boolean launch) {
        // Drops the vertical part of the look direction so the cone test works on the horizontal
        // plane only.
        Vec3 direction = getLookAngle().multiply(1, 0, 1).normalize();
        for (LivingEntity entity : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(radius),
                e -> e != this && !isAlliedTo(e) && !(e instanceof OniBrute) && !(e instanceof Player player && (player.isCreative() || player.isSpectator())))) {
            Vec3 delta = entity.position().subtract(position()).multiply(1, 0, 1);
            // Targets must be within the radius horizontally, within 3 blocks vertically, and
            // visible.
            if (delta.lengthSqr() > radius * radius || Math.abs(entity.getY() - getY()) > 3 || !hasLineOfSight(entity)) continue;
            // Skip targets outside the horizontal attack cone
            if (angle < 360 && delta.lengthSqr() > 0.001
                    && direction.dot(delta.normalize()) < Math.cos(Math.toRadians(angle / 2))) continue;
            // Damage is the attack attribute times the tuned multiplier, so 10 × 1.5 gives 15.
            // Knockback applies only when hurt() reports the hit landed.
            if (entity.hurt(damageSources().mobAttack(this), (float) (getAttributeValue(Attributes.ATTACK_DAMAGE) * Tuning.attack(asset()).multiplier())) && launch)
                entity.knockback(1, getX() - entity.getX(), getZ() - entity.getZ());
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The "main" controller holds the death pose once dying, otherwise walks or idles, and
        // also serves the three skill triggers.
        controllers.add(new AnimationController<>(this, "main", 2, state -> state.setAndContinue(
                isDeadOrDying() ? RawAnimation.begin().thenPlayAndHold("death")
                        : state.isMoving() ? RawAnimation.begin().thenLoop("walk")
                        : RawAnimation.begin().thenLoop("idle")))
                .triggerableAnim("atk", RawAnimation.begin().thenPlay("atk"))
                .triggerableAnim("heavy", RawAnimation.begin().thenPlay("heavy"))
                .triggerableAnim("warcry", RawAnimation.begin().thenPlay("warcry")));
        // A separate controller loops the blink alongside whatever "main" plays.
        controllers.add(new AnimationController<>(this, "blink", 0,
                state -> state.setAndContinue(RawAnimation.begin().thenLoop("blink"))));
    }
}
