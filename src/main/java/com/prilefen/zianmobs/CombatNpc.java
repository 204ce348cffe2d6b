/*
 * A hostile mob whose look, skills, cooldowns and range come from a named profile in the current
 * tuning, with per-key defaults when the tuning lacks it. The profile key is saved to and restored
 * from entity NBT. Each server AI tick copies the profile's skin and slim flag into synced data,
 * then runs a small state machine. It drops a target it cannot hurt, finishes a wind-up by casting
 * the pending attack at the remembered victim, and closes distance. When ready it starts a skill
 * wind-up, draws a bow or crossbow, or melees. cast turns the pending kind into a sonic beam, an
 * arrow or an NpcProjectile.
 */
package com.prilefen.zianmobs;

import com.prilefen.zianmobs.core.Definitions;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class CombatNpc extends Monster {
    /**
     * Synced to clients so they can render the profile's skin and arm model; appearance() writes
     * both from the profile.
     */
    private static final EntityDataAccessor<String> SKIN = SynchedEntityData.defineId(CombatNpc.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Boolean> SLIM = SynchedEntityData.defineId(CombatNpc.class, EntityDataSerializers.BOOLEAN);
    private String profileKey = "npc_abyss_guard";
    /**
     * pending names the attack being wound up ("SONIC", "ARROW" or another skill kind). attackWait
     * and skillWait count down once per AI tick, and skillWait starts at 80 so a new NPC waits 80
     * ticks before its first skill. preparation counts the remaining wind-up ticks, and skillIndex
     * rotates through the skill list.
     */
    private String pending = ""; private int attackWait, skillWait = 80, preparation, skillIndex;
    /**
     * The target captured when a wind-up began; the finished attack is aimed at it, not at
     * whatever getTarget() returns by then.
     */
    private LivingEntity victim;

    public CombatNpc(EntityType<? extends Monster> type, Level level) {
        // Persistence keeps the NPC from despawning, and a zero drop chance on all six slots keeps
        // its gear from dropping as loot.
        super(type, level); setPersistenceRequired(); xpReward = 5;
        for (EquipmentSlot slot : List.of(EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND, EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET)) setDropChance(slot, 0);
    }
    public static AttributeSupplier.Builder attributes() { return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 40).add(Attributes.ATTACK_DAMAGE, 6).add(Attributes.MOVEMENT_SPEED, .28).add(Attributes.FOLLOW_RANGE, 32); }
    protected void defineSynchedData(SynchedEntityData.Builder builder) { super.defineSynchedData(builder); builder.define(SKIN, "abyss_guard"); builder.define(SLIM, false); }
    public String skin() { return entityData.get(SKIN); }
    public boolean slim() { return entityData.get(SLIM); }
    /**
     * An unknown key falls back to defaults built for that same key instead of failing.
     */
    public NpcProfiles.Spec profile() { return Tuning.current.npcs().getOrDefault(profileKey, NpcProfiles.defaults(profileKey)); }
    /**
     * Definitions.id runs before profileKey is assigned, so if it throws, the NPC keeps its
     * previous profile.
     */
    public void configure(String id) { Definitions.id(id); profileKey = id; appearance(); }
    private void appearance() { var profile = profile(); entityData.set(SKIN, profile.skin()); entityData.set(SLIM, profile.slim()); }
    public void addAdditionalSaveData(CompoundTag tag) { super.addAdditionalSaveData(tag); tag.putString("ZianMobsNpcProfile", profileKey); }
    /**
     * A saved id that makes configure throw IllegalArgumentException is replaced by
     * npc_abyss_guard. A tag without the key keeps the constructor default.
     */
    public void readAdditionalSaveData(CompoundTag tag) { super.readAdditionalSaveData(tag); try { if (tag.contains("ZianMobsNpcProfile")) configure(tag.getString("ZianMobsNpcProfile")); } catch (IllegalArgumentException ignored) { configure("npc_abyss_guard"); } }
    /**
     * Players are auto-targeted only while the profile is hostile and NpcCombat.canHurt allows it,
     * but HurtByTargetGoal still lets any NPC retaliate.
     */
    protected void registerGoals() { goalSelector.addGoal(0, new FloatGoal(this)); goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, .7)); goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 10)); targetSelector.addGoal(1, new HurtByTargetGoal(this)); targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false, p -> profile().hostile() && NpcCombat.canHurt(this, p))); }
    protected void customServerAiStep() {
        // Re-applying appearance every tick makes tuning changes show up on live NPCs. Both
        // counters drop before the early returns below, so cooldowns keep running during wind-ups.
        super.customServerAiStep(); appearance(); if (attackWait > 0) attackWait--; if (skillWait > 0) skillWait--; var profile = profile(); var target = getTarget();
        // Losing a valid target abandons any wind-up without casting and clears the target.
        if (!NpcCombat.canHurt(this, target)) { stopUsingItem(); pending = ""; preparation = 0; setTarget(null); return; }
        getLookControl().setLookAt(target, 30, 30);
        // During a wind-up the NPC stands still. On the last tick it casts only if the victim is
        // still hurtable, in range and visible; otherwise the attack is lost. Range is compared
        // squared, so range 8 allows distanceToSqr up to 64.
        if (preparation > 0) { getNavigation().stop(); if (--preparation == 0) { if (NpcCombat.canHurt(this, victim) && distanceToSqr(victim) <= profile.range() * profile.range() && hasLineOfSight(victim)) cast(pending, victim); pending = ""; stopUsingItem(); } return; }
        double distance = distanceToSqr(target);
        if (distance > profile.range() * profile.range() || !hasLineOfSight(target)) { getNavigation().moveTo(target, 1); return; }
        // Skills take priority over basic attacks and rotate in order. With skills [A, B],
        // skillIndex 0, 1, 2 picks A, B, A. The wind-up is 20 ticks, and the charge sound hints
        // whether a sonic boom is coming.
        var skills = profile.skills(); if (skillWait == 0 && !skills.isEmpty()) { pending = skills.get(skillIndex++ % skills.size()); victim = target; preparation = 20; skillWait = profile.skillCooldown(); getNavigation().stop(); playSound(pending.equals("SONIC") ? SoundEvents.WARDEN_SONIC_CHARGE : SoundEvents.EVOKER_PREPARE_ATTACK, .7f, 1); return; }
        // The attack cooldown counts down during the draw. With a 20-tick draw and a cooldown of
        // 20, the next draw starts on the tick after the shot.
        if (getMainHandItem().getItem() instanceof BowItem || getMainHandItem().getItem() instanceof CrossbowItem) { getNavigation().stop(); if (attackWait == 0) { pending = "ARROW"; victim = target; preparation = getMainHandItem().getItem() instanceof EnhancedBow ? EnhancedBow.DRAW_TICKS : 20; attackWait = profile.attackCooldown(); startUsingItem(InteractionHand.MAIN_HAND); } return; }
        // Melee reach is 2 blocks plus half the target's width, compared squared. A 0.6-wide
        // target gives reach 2.3, or 5.29 squared. The NPC keeps walking toward the target while
        // swinging.
        getNavigation().moveTo(target, 1); double reach = 2f + target.getBbWidth() / 2; if (distance <= reach * reach && attackWait == 0) { attackWait = profile.attackCooldown(); swing(InteractionHand.MAIN_HAND); super.doHurtTarget(target); }
    }
    /**
     * Runs only server-side and re-checks the target. delta goes eye to eye. Kinds other than
     * SONIC and ARROW become an NpcProjectile carrying the kind and the skill damage, fired at
     * speed 1.2 with no spread.
     */
    void cast(String kind, LivingEntity target) {
        if (!(level() instanceof ServerLevel world) || !NpcCombat.canHurt(this, target)) return;
        Vec3 delta = target.getEyePosition().subtract(getEyePosition());
        // Sonic boom hits instantly with no projectile. Particles are placed at the NPC's eye and
        // then one per block along delta, below its length: a 5.5-block gap gives particles at 1
        // through 5.
        if (kind.equals("SONIC")) { world.sendParticles(ParticleTypes.SONIC_BOOM, getX(), getEyeY(), getZ(), 0, 0, 0, 0, 0); for (double d = 1; d < delta.length(); d++) world.sendParticles(ParticleTypes.SONIC_BOOM, getX() + delta.normalize().x * d, getEyeY() + delta.normalize().y * d, getZ() + delta.normalize().z * d, 1, 0, 0, 0, 0); playSound(SoundEvents.WARDEN_SONIC_BOOM, 1, 1); target.hurt(damageSources().sonicBoom(this), (float) profile().skillDamage()); }
        else if (kind.equals("ARROW")) {
            // Base damage is ATTACK_DAMAGE / 1.6, so the default 6 gives 3.75 before the weapon's
            // customArrow adjusts it. Aim rises by 20% of the horizontal distance (10 blocks gives
            // +2). Pickup is disallowed, and the arrow is tagged and tracked by NpcCombat.
            var arrow = new Arrow(world, this, new ItemStack(Items.ARROW), getMainHandItem().isEmpty() ? null : getMainHandItem()); arrow.setBaseDamage(getAttributeValue(Attributes.ATTACK_DAMAGE) / 1.6); if (getMainHandItem().getItem() instanceof ProjectileWeaponItem weapon) weapon.customArrow(arrow, new ItemStack(Items.ARROW), getMainHandItem()); arrow.pickup = AbstractArrow.Pickup.DISALLOWED; arrow.shoot(delta.x, delta.y + delta.horizontalDistance() * .2, delta.z, 1.6f, 1); arrow.getPersistentData().putBoolean("ZianMobsNpcArrow", true); world.addFreshEntity(arrow); NpcCombat.track(arrow); playSound(SoundEvents.SKELETON_SHOOT, 1, 1);
        } else { var projectile = new NpcProjectile(Mobs.PROJECTILE.get(), this, world, kind, profile().skillDamage()); projectile.shoot(delta.x, delta.y, delta.z, 1.2f, 0); world.addFreshEntity(projectile); playSound(SoundEvents.BLAZE_SHOOT, .7f, 1); }
    }
}
