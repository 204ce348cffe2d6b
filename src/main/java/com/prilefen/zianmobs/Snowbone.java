/*
 * Defines a hostile ranged mob that hunts players and fires a delayed frost snowball.
 * RangedAttackGoal calls performRangedAttack, which only records the target, starts a 13-tick
 * windup and triggers the shoot animation. tick() counts the windup down on the server and holds
 * the mob in place. When the count reaches zero it fires a FrostBall, but only if the target is
 * still alive, within 12 blocks and visible. FrostBall is a snowball that deals the shooter's
 * attack damage to a living entity other than its owner, and the animation controller picks death,
 * walk, combat idle or idle.
 */
package com.prilefen.zianmobs;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class Snowbone extends Monster implements RangedAttackMob, GeoEntity {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Ticks left before the pending shot fires; 0 means no shot is under way, and while it is
     * positive new attack requests are ignored.
     */
    private int windup;
    /**
     * The target captured when the shot was requested; it is cleared when the windup ends, whether
     * or not the shot fired.
     */
    private LivingEntity pending;

    public Snowbone(EntityType<? extends Snowbone> type, Level level) {
        super(type, level);
        this.xpReward = 5;
    }

    public static AttributeSupplier.Builder attributes() {
        return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 20).add(Attributes.ATTACK_DAMAGE, 3)
                .add(Attributes.MOVEMENT_SPEED, .23).add(Attributes.FOLLOW_RANGE, 24);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Speed modifier 1, an 80-tick attack interval and a 9-block attack radius; the goal's
        // call only begins the windup.
        goalSelector.addGoal(2, new RangedAttackGoal(this, 1, 80, 9));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, .7));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 12));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Targets come first from whatever hurt the mob, then from the nearest player, and the
        // true flag requires line of sight.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void performRangedAttack(LivingEntity target, float power) {
        // Requests during a windup are dropped, so one shot plays out at a time.
        if (windup > 0 || !target.isAlive()) return;
        pending = target;
        // The projectile spawns 13 ticks later, when tick() brings this count to zero.
        windup = 13;
        triggerAnim("main", "shoot");
    }

    @Override
    public void tick() {
        super.tick();
        // Only the server counts down, so client copies never fire.
        if (level().isClientSide() || !isAlive() || windup <= 0) return;
        // Pathing is stopped on every windup tick, so the mob stands still while aiming.
        getNavigation().stop();
        // The count is decremented before the test: from 13 this returns on 12 ticks and fires on
        // the 13th.
        if (--windup > 0) return;
        // Wind-up finished: fire only if the target is still valid and in range.
        if (pending != null && pending.isAlive() && distanceToSqr(pending) <= 144 && hasLineOfSight(pending)) {
            FrostBall ball = new FrostBall(level(), this, (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
            // The ball aims from its own spawn position at the target's eyes, with speed 1.2 and
            // inaccuracy 0.5.
            Vec3 delta = pending.getEyePosition().subtract(ball.position());
            ball.shoot(delta.x, delta.y, delta.z, 1.2f, .5f);
            level().addFreshEntity(ball);
            playSound(SoundEvents.SNOW_GOLEM_SHOOT, 1, 1);
        }
        pending = null;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The controller blends over 3 ticks and checks death first, then movement, then having a
        // target; "shoot" is played on demand through triggerAnim("main", "shoot").
        controllers.add(new AnimationController<>(this, "main", 3, state -> state.setAndContinue(isDeadOrDying()
                ? RawAnimation.begin().thenPlayAndHold("death")
                : state.isMoving() ? RawAnimation.begin().thenLoop("walk")
                : getTarget() != null ? RawAnimation.begin().thenLoop("combat_idle")
                : RawAnimation.begin().thenLoop("idle"))).triggerableAnim("shoot", RawAnimation.begin().thenPlay("shoot")));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    static final class FrostBall extends Snowball {
        private final float damage;
        FrostBall(Level level, LivingEntity owner, float damage) {
            super(level, owner);
            this.damage = damage;
        }

        @Override
        protected void onHitEntity(EntityHitResult hit) {
            // Damage applies only on the server and never to the owner; super is not called, so
            // this is the only hit damage.
            if (!level().isClientSide() && hit.getEntity() instanceof LivingEntity target && target != getOwner()) {
                target.hurt(damageSources().thrown(this, getOwner()), damage);
            }
        }
    }
}
