/*
 * A flying, gravity-free companion mob that follows its owner and is animated through GeckoLib.
 * Most lifecycle work goes to the shared Companions.current service: entityTick each server tick,
 * capture after accepted damage and died on death, each wrapped so a runtime exception is logged
 * instead of propagating. The entity is never written to disk and discards itself a few ticks
 * after spawning unless something sets managed; loading saved data clears managed again. Following
 * steers straight through the move control when the line to the hover point is clear and uses path
 * navigation otherwise.
 */
package com.prilefen.zianmobs;

import java.util.EnumSet;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class CompanionEntity extends PathfinderMob implements GeoEntity {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    UUID ownerId;
    /**
     * Set outside this class; while false, tick discards the entity once tickCount passes 5.
     */
    boolean managed;
    private int interactCooldown;
    int outsideFollowTicks;
    /**
     * Holds the clamped armor value reported by getArmorValue while managed, which can exceed the
     * attribute's value.
     */
    private double companionArmor;
    int lastRescueTick = -20;

    public CompanionEntity(EntityType<? extends CompanionEntity> type, Level level) {
        super(type, level);
        this.xpReward = 0;
        // With no gravity and a custom move control, vertical motion comes only from steering and
        // the damped velocity in travel.
        this.setNoGravity(true); this.moveControl = new CompanionMoveControl(this);
    }

    public static AttributeSupplier.Builder attributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 24)
                .add(Attributes.MOVEMENT_SPEED, 0.26)
                .add(Attributes.FLYING_SPEED, 0.26)
                .add(Attributes.FOLLOW_RANGE, 32)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.7);
    }

    /**
     * Strips the prefix from the registry path, e.g. "companion_otter" gives "otter"; replace
     * removes every occurrence, not just the leading one.
     */
    public String id() { return BuiltInRegistries.ENTITY_TYPE.getKey(getType()).getPath().replace("companion_", ""); }
    public String asset() { return "companion_" + id(); }

    @Override
    protected PathNavigation createNavigation(Level level) {
        var navigation = new FlyingPathNavigation(this, level);
        navigation.setCanOpenDoors(false);
        // Paths may go through open doorways, but the companion never opens doors itself.
        navigation.setCanPassDoors(true);
        return navigation;
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new Goal() {
            { setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }
            // A queued attack makes this false, and canContinueToUse reuses it, so following halts
            // as soon as an attack is pending or the owner dies, leaves or spectates.
            @Override public boolean canUse() { var p = owner(); return pendingAttack == null && p != null && p.isAlive() && !p.isSpectator(); }
            @Override public boolean canContinueToUse() { return canUse(); }
            // Only a server-side player drives movement, so nothing happens when owner() resolves
            // to another kind of player.
            @Override public void tick() { if (owner() instanceof ServerPlayer p) hoverFollow(p); }
            @Override public void stop() { getNavigation().stop(); }
        });
    }

    void hoverFollow(ServerPlayer owner) {
        var target = hoverTarget(owner);
        // A null hover point means no place to go was found, so any current path is cancelled.
        if (target == null) { getNavigation().stop(); return; }
        double distance = distanceTo(owner);
        // Speed ramps up the further the owner is, changing by at most 0.14 per tick
        var desired = distance < 3 ? 1.6 : Math.min(3.6, 1.6 + (distance - 3) * 0.22);
        // Example: the owner is 10 blocks away, so desired is 1.6 + 7 × 0.22 = 3.14. Starting from
        // 1.6, the multiplier needs 11 ticks of +0.14 to reach it. The 3.6 cap applies from about
        // 12.1 blocks on.
        flightMultiplier += Math.max(-0.14, Math.min(0.14, desired - flightMultiplier));
        // Close up it faces the owner, and farther out it faces the middle of its hitbox at the
        // target.
        if (distance < 4) getLookControl().setLookAt(owner, 25, 25);
        else getLookControl().setLookAt(target.x, target.y + getBbHeight() / 2, target.z, 30, 30);
        // Fly straight when the line is clear, otherwise fall back to pathfinding
        var hit = level().clip(new ClipContext(getEyePosition(), target.add(0, getBbHeight() / 2, 0), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // Stopping navigation keeps a stale path from overriding the direct move target. When
        // blocked, it re-paths only every 10 ticks to limit pathfinding cost.
        if (hit.getType() == HitResult.Type.MISS) { getNavigation().stop(); getMoveControl().setWantedPosition(target.x, target.y, target.z, flightMultiplier); }
        else if (tickCount % 10 == 0) getNavigation().moveTo(target.x, target.y, target.z, flightMultiplier);
    }

    Vec3 hoverTarget(ServerPlayer owner) { return CompanionFlightTargets.find(this, owner, true); }

    @Override
    public void travel(Vec3 input) {
        // Ignores the input vector and just applies the current velocity, damping it by 0.93 per
        // tick (about half after 10 ticks), so no vanilla gravity or ground friction applies.
        if (isControlledByLocalInstance()) { move(MoverType.SELF, getDeltaMovement()); setDeltaMovement(getDeltaMovement().scale(0.93)); }
        calculateEntityAnimation(false);
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) { return false; }

    /**
     * Only RuntimeException is caught, so Errors still propagate.
     */
    private void safely(Runnable action) { try { action.run(); } catch (RuntimeException ex) { ZianMobs.LOGGER.error("Companion lifecycle action failed; persistent service has stopped safely", ex); } }

    /**
     * Resolved by UUID on every call, so it is null while the owner is offline or in another
     * level.
     */
    public Player owner() { return ownerId == null ? null : level().getPlayerByUUID(ownerId); }
    @Override
    public boolean doHurtTarget(Entity target) { return false; }
    @Override
    public boolean canBeLeashed() { return false; }
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Damage dealt by players or other companions is ignored entirely, and the client never
        // accepts damage.
        if (!level().isClientSide() && !(source.getEntity() instanceof Player) && !(source.getEntity() instanceof CompanionEntity)) {
            var result = super.hurt(source, amount);
            // capture runs only after damage actually landed.
            if (result && Companions.current != null) safely(() -> Companions.current.capture(this));
            return result;
        }
        return false;
    }
    @Override
    public boolean saveAsPassenger(CompoundTag tag) { return false; }
    @Override
    public boolean shouldBeSaved() { return false; }
    @Override
    public boolean removeWhenFarAway(double distance) { return false; }

    @Override
    public void die(DamageSource source) {
        cancelAttack();
        if (isDeadOrDying() && getHealth() > 0) return;
        // The service is told before vanilla death handling starts.
        if (!level().isClientSide() && Companions.current != null) safely(() -> Companions.current.died(this));
        super.die(source);
    }

    @Override
    protected void tickDeath() {
        // deathTime counts on both sides, but only the server removes the entity: after 40 ticks
        // for otters, 20 for flying companions and 10 for the rest.
        if (++this.deathTime >= (id().equals("otter") ? 40 : CompanionContent.definition(id()).flying() ? 20 : 10) && !level().isClientSide()) this.remove(RemovalReason.KILLED);
    }

    @Override
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) { }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) return;
        if (interactCooldown > 0) interactCooldown--;
        // The cooldown counts down before the managed check, so it advances on the tick a stray
        // entity is discarded.
        if (!managed && tickCount > 5) discard();
        if (!isAlive()) return;
        var service = Companions.current;
        // Without a running service no companion may exist, so it removes itself.
        if (service == null) { discard(); return; }
        safely(() -> service.entityTick(this));
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Only the owner's main-hand click reacts, and anything else passes through to other
        // handlers.
        if (ownerId == null || !ownerId.equals(player.getUUID()) || hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        if (!level().isClientSide() && interactCooldown == 0) {
            // 120 ticks is six seconds at the normal 20 ticks per second.
            interactCooldown = 120;
            if (id().equals("otter")) triggerAnim("main", random.nextBoolean() ? "pet1" : "pet2");
            // The Spanish locale gives comma decimals, e.g. "12,5 / 24,0 de vida", shown on the
            // action bar.
            player.displayClientMessage(Component.literal(CompanionContent.name(id()) + " · " + String.format(Locale.forLanguageTag("es"), "%.1f / %.1f", getHealth(), getMaxHealth()) + " de vida"), true);
        }
        return InteractionResult.sidedSuccess(level().isClientSide());
    }

    /**
     * While non-null, the follow goal cannot run.
     */
    CompanionAttacks.Pending pendingAttack;
    // The reported armor goes up to 75 while the vanilla attribute is capped at 30
    void setCompanionArmor(double value) { this.companionArmor = Math.max(0, Math.min(75, value)); getAttribute(Attributes.ARMOR).setBaseValue(Math.min(30, companionArmor)); }
    @Override
    public int getArmorValue() { return managed ? (int)Math.round(companionArmor) : super.getArmorValue(); }
    /**
     * Triggered animations are driven from the server, so only the server stops the ranged clip.
     */
    void cancelAttack() { if (pendingAttack != null) { pendingAttack = null; if (!level().isClientSide()) stopTriggeredAnim("combat", "ranged"); } }
    private double flightMultiplier = 1.6;

    @Override
    public void addAdditionalSaveData(CompoundTag tag) { super.addAdditionalSaveData(tag); if (ownerId != null) tag.putUUID("Owner", ownerId); }
    @Override
    public void readAdditionalSaveData(CompoundTag tag) { super.readAdditionalSaveData(tag); ownerId = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null; managed = false; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Checks in order: held death clip if the definition enables it, swim loop for an otter in
        // water, walk loop while moving for flying types, otherwise idle, with 3-tick transitions.
        controllers.add(new AnimationController<>(this, "main", 3, state -> state.setAndContinue(isDeadOrDying() && CompanionContent.definition(id()).death() ? RawAnimation.begin().thenPlayAndHold("death") : isInWater() && id().equals("otter") ? RawAnimation.begin().thenLoop("swim") : state.isMoving() && CompanionContent.definition(id()).flying() ? RawAnimation.begin().thenLoop("walk") : RawAnimation.begin().thenLoop("idle")))
                .triggerableAnim("scene_walk", RawAnimation.begin().thenLoop("walk")).triggerableAnim("pet1", RawAnimation.begin().thenPlay("pet1")).triggerableAnim("pet2", RawAnimation.begin().thenPlay("pet2")));
        var profile = CompanionAttacks.profile(id());
        // The combat controller exists only when the attack profile names a clip. Its handler
        // returns STOP, so it plays only when "ranged" is triggered.
        if (!profile.clip().isEmpty()) controllers.add(new AnimationController<>(this, "combat", 0, state -> PlayState.STOP).triggerableAnim("ranged", RawAnimation.begin().thenPlay(profile.clip())));
    }
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
