/*
 * A gravity-free thrown projectile carrying one of three special kinds (DRAGON, WITHER or BLAZE)
 * and a damage value. On a block or entity hit, the server runs impact. impact checks the owner,
 * applies area or single-target damage through NpcCombat.canHurt, adds kind-specific effects,
 * emits particles and removes the projectile. The projectile also expires after 100 ticks. kind
 * and damage are persisted in entity NBT and sanitized on load, and the displayed item drives the
 * client particles.
 */
package com.prilefen.zianmobs;

import java.util.Set;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Proyectil mágico: impacto con entidad, bloque o lifetime; su arma no cae. */
public final class NpcProjectile extends ThrowableItemProjectile {
    /**
     * Only its emptiness matters here: it shortens the wither effect, and it is saved with the
     * entity.
     */
    private ItemStack weapon = ItemStack.EMPTY;
    private String kind = "BLAZE";
    private double damage = 6.0;

    /**
     * Stored as a single-item copy, so later changes to the caller's stack do not alter it.
     */
    void setWeapon(ItemStack stack) { this.weapon = stack.copyWithCount(1); }
    ItemStack weapon() { return weapon; }

    public NpcProjectile(EntityType<? extends NpcProjectile> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
    }

    NpcProjectile(EntityType<? extends NpcProjectile> type, LivingEntity owner, Level level,
                  String kind, double damage) {
        super(type, owner, level);
        this.setNoGravity(true);
        this.kind = kind;
        this.damage = damage;
        // The item mirrors kind: WITHER uses a wither skull, DRAGON uses dragon's breath, and
        // anything else a fire charge. tick later maps that item to particles on the client.
        this.setItem(new ItemStack(kind.equals("WITHER") ? Items.WITHER_SKELETON_SKULL
                : kind.equals("DRAGON") ? Items.DRAGON_BREATH : Items.FIRE_CHARGE));
    }

    @Override
    protected Item getDefaultItem() {
        return Items.FIRE_CHARGE;
    }

    @Override
    public void tick() {
        super.tick();
        // Discarding only on the server caps flight at just over 100 ticks; the client copy
        // follows the server removal.
        if (this.tickCount > 100 && !this.level().isClientSide) {
            this.discard();
        }
        if (this.level().isClientSide) {
            this.level().addParticle(
                    this.getItem().is(Items.DRAGON_BREATH) ? ParticleTypes.DRAGON_BREATH
                            : this.getItem().is(Items.FIRE_CHARGE) ? ParticleTypes.FLAME
                                    : ParticleTypes.SMOKE,
                    this.getX(), this.getY(), this.getZ(), 0, 0, 0);
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        if (!this.level().isClientSide) {
            this.impact(result.getLocation(), null);
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        if (!this.level().isClientSide) {
            // Non-living entities are passed as null, which canHurt rejects, so they take no
            // damage but still trigger particles and removal.
            this.impact(result.getLocation(), result.getEntity() instanceof LivingEntity living
                    ? living : null);
        }
    }

    private void impact(Vec3 point, LivingEntity target) {
        // Without a living owner there is nothing to check protection against, so the projectile
        // vanishes with no damage and no particles.
        if (!(this.getOwner() instanceof LivingEntity owner)) {
            this.discard();
            return;
        }
        if (kind.equals("DRAGON")) {
            // DRAGON ignores the direct target and hurts each living entity that passes three
            // tests: it lies within 3 blocks of the point (distance squared at most 9), canHurt
            // allows it, and no block collider sits between the point and its eyes.
            for (LivingEntity nearby : this.level().getEntitiesOfClass(LivingEntity.class,
                    new AABB(point, point).inflate(3))) {
                if (nearby.distanceToSqr(point) <= 9
                        && NpcCombat.canHurt(owner, nearby)
                        && this.level().clip(new ClipContext(point, nearby.getEyePosition(),
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                        .getType() == HitResult.Type.MISS) {
                    nearby.hurt(this.damageSources().indirectMagic(this, owner),
                            (float) damage);
                }
            }
        } else if (NpcCombat.canHurt(owner, target)
                && target.hurt(this.damageSources().mobProjectile(this, owner),
                (float) damage)) {
            if (kind.equals("WITHER")) {
                target.addEffect(new MobEffectInstance(MobEffects.WITHER,
                        weapon.isEmpty() ? 80 : 40, 0), owner);
            }
            if (kind.equals("BLAZE")) {
                target.igniteForSeconds(4);
            }
        }
        if (this.level() instanceof ServerLevel server) {
            server.sendParticles(kind.equals("DRAGON") ? ParticleTypes.DRAGON_BREATH
                    : kind.equals("BLAZE") ? ParticleTypes.FLAME : ParticleTypes.SMOKE,
                    point.x, point.y, point.z, 25, 0.6, 0.6, 0.6, 0.03);
        }
        // Removal follows every impact with a living owner, including blocked or no-effect ones.
        this.discard();
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (!weapon.isEmpty()) {
            tag.put("ZianMobsWeapon", weapon.save(this.registryAccess()));
        }
        tag.putString("ZianMobsSkill", kind);
        tag.putDouble("ZianMobsSkillDamage", damage);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        weapon = ItemStack.parseOptional(this.registryAccess(),
                tag.getCompound("ZianMobsWeapon"));
        String saved = tag.getString("ZianMobsSkill");
        // Unknown or missing kinds fall back to BLAZE; SONIC is not accepted as a projectile kind
        // here.
        kind = Set.of("DRAGON", "WITHER", "BLAZE").contains(saved) ? saved : "BLAZE";
        double value = tag.getDouble("ZianMobsSkillDamage");
        // Damage that is non-finite or outside 0 to 64 resets to 6, matching the skillDamage range
        // in Spec.
        damage = Double.isFinite(value) && value >= 0 && value <= 64 ? value : 6;
        this.setNoGravity(true);
    }

    void smokeImpact(Vec3 point, LivingEntity target) {
        // Guarded by the zianmobs.smoke system property, so impact can only be driven directly
        // when that property is true.
        if (!Boolean.getBoolean("zianmobs.smoke")) {
            throw new IllegalStateException("Test disabled");
        }
        this.impact(point, target);
    }
}
