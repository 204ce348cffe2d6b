/*
 * A melee monster whose attack runs as a timed sequence instead of an instant hit. doHurtTarget
 * starts the sequence by storing the victim, setting attackTicks to 0, starting the cooldown and
 * triggering the "attack" animation. tick then advances it on the server until impact lunges
 * forward and damages nearby targets at the windup tick. Per-variant attack settings come from
 * Tuning keyed by asset(), which follows the entity type. The GeckoLib controller plays death,
 * walk or idle, with the attack as a triggered one-shot.
 */
package com.prilefen.zianmobs;

import java.util.HashSet;
import java.util.UUID;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/** Shared GeckoLib monster used by every Cursed One variant. */
public class CursedOne extends Monster implements GeoEntity {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * A value of -1 means no attack is in progress; otherwise it counts ticks since the attack
     * began.
     */
    private int attackTicks = -1;
    /**
     * Ticks remaining before doHurtTarget will accept another attack.
     */
    private int cooldown;
    /**
     * Kept only so the mob keeps facing its target during the windup; damage goes to whatever is
     * in range at impact.
     */
    private LivingEntity victim;

    public CursedOne(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 5;
    }

    public static AttributeSupplier.Builder attributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 25).add(Attributes.ATTACK_DAMAGE, 3)
                .add(Attributes.MOVEMENT_SPEED, 0.28).add(Attributes.FOLLOW_RANGE, 32)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.7);
    }

    @Override
    protected void registerGoals() {
        // FloatGoal at the highest priority keeps the mob afloat in water.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, false));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8));
        // Retaliation against whatever hurt it outranks hunting the nearest player.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // Refuses non-living targets, a running cooldown, an attack already in progress, or a
        // variant whose attack is disabled. No damage is dealt here; it is delayed until impact.
        if (!(target instanceof LivingEntity living) || cooldown > 0 || attackTicks >= 0 || !Tuning.attack(asset()).enabled()) return false;
        victim = living; attackTicks = 0; cooldown = Tuning.attack(asset()).cooldown(); getNavigation().stop();
        triggerAnim("main", "attack");
        playSound(SoundEvents.PILLAGER_AMBIENT, 0.5F, 0.7F);
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide || !isAlive()) return;
        // The cooldown counts down every server tick, whether or not an attack is playing.
        if (cooldown > 0) cooldown--;
        if (attackTicks < 0) return;
        // Hold still and face the victim while the attack plays out.
        getNavigation().stop();
        if (victim != null && victim.isAlive()) getLookControl().setLookAt(victim, 30, 30);
        // With a windup of 10, impact fires on tick 10 and the attack ends at max(20, 18) = 20
        // ticks; a windup of 15 ends at 23, so every attack lasts at least 20 ticks.
        if (++attackTicks == Tuning.attack(asset()).windup()) impact();
        if (attackTicks >= Math.max(20, Tuning.attack(asset()).windup() + 8)) { attackTicks = -1; victim = null; }
    }

    /**
     * Lunges along the horizontal look direction scaled by the leap setting while keeping vertical
     * speed. Candidates come from a box widened by the radius horizontally and by 1 vertically,
     * then are cut to the true radius and line of sight. Allies, the mob itself and creative or
     * spectator players are skipped. Damage is the attack damage attribute times the multiplier,
     * and knockback applies only when the hurt call succeeds.
     */
    private void impact() {
        var forward = getLookAngle().multiply(1, 0, 1).normalize();
        setDeltaMovement(forward.scale(Tuning.attack(asset()).leap()).add(0, getDeltaMovement().y, 0));
        var hit = new HashSet<UUID>();
        double range = Tuning.attack(asset()).radius();
        for (var target : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(range, 1, range),
                entity -> entity != this && !isAlliedTo(entity) && (!(entity instanceof Player player) || (!player.isCreative() && !player.isSpectator())))) {
            // The UUID set skips any entity seen twice in the query results.
            if (!hit.add(target.getUUID()) || distanceToSqr(target) > range * range || !hasLineOfSight(target)) continue;
            if (target.hurt(damageSources().mobAttack(this), (float) (getAttributeValue(Attributes.ATTACK_DAMAGE) * Tuning.attack(asset()).multiplier()))) {
                target.knockback(0.6, getX() - target.getX(), getZ() - target.getZ());
            }
        }
    }

    public String asset() { return "cursed_one_" + variant(); }
    /**
     * Any type other than ICE or CRYSTAL, including unexpected ones, falls back to "forest".
     */
    public String variant() { return getType() == Mobs.ICE.get() ? "ice" : getType() == Mobs.CRYSTAL.get() ? "crystal" : "forest"; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The two-tick transition blends between death, walk and idle; death is held on its last
        // frame.
        controllers.add(new AnimationController<>(this, "main", 2, state -> state.setAndContinue(
                isDeadOrDying() ? RawAnimation.begin().thenPlayAndHold("death")
                : state.isMoving() ? RawAnimation.begin().thenLoop("walk") : RawAnimation.begin().thenLoop("idle")))
                .triggerableAnim("attack", RawAnimation.begin().thenPlay("attack")));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
