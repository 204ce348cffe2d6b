// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (net.minecraft.world.entity.projectile.Projectile): plain state, no game mechanics.
package net.minecraft.world.entity.projectile;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

/**
 * Owner, shooting and hit dispatch. tick() moves in a straight step (drag and gravity only, no block
 * collision response) and dispatches the first block or entity hit through ProjectileImpactEvent.
 */
public abstract class Projectile extends Entity {
    private UUID ownerUUID;
    private Entity cachedOwner;
    /**
     * Nothing here sets this while ticking, only loading LeftOwner does, so a fresh shot never
     * hits its owner; the game sets it once the projectile has moved clear of its shooter.
     */
    private boolean leftOwner;
    private boolean hasBeenShot;

    protected Projectile(EntityType<? extends Projectile> entityType, Level level) {
        super(entityType, level);
    }

    public void setOwner(Entity owner) {
        if (owner != null) {
            this.ownerUUID = owner.getUUID();
            this.cachedOwner = owner;
        } else {
            this.ownerUUID = null;
            this.cachedOwner = null;
        }
    }

    public Entity getOwner() {
        if (cachedOwner != null && !cachedOwner.isRemoved()) return cachedOwner;
        if (ownerUUID != null && level() instanceof ServerLevel serverLevel) {
            cachedOwner = serverLevel.getEntity(ownerUUID);
            return cachedOwner;
        }
        return null;
    }

    protected double getDefaultGravity() { return 0.0; }

    public final double getGravity() { return isNoGravity() ? 0.0 : getDefaultGravity(); }

    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 motion = getMovementToShoot(x, y, z, velocity, inaccuracy);
        setDeltaMovement(motion);
        hasBeenShot = true;
        double horizontal = motion.horizontalDistance();
        setYRot((float) (Math.atan2(motion.x, motion.z) * 180.0F / (float) Math.PI));
        setXRot((float) (Math.atan2(motion.y, horizontal) * 180.0F / (float) Math.PI));
        yRotO = getYRot();
        xRotO = getXRot();
    }

    /** Inaccuracy is not modelled: a shot flies straight along its aim. */
    public Vec3 getMovementToShoot(double x, double y, double z, float velocity, float inaccuracy) {
        return new Vec3(x, y, z).normalize().scale(velocity);
    }

    public void shootFromRotation(Entity shooter, float x, float y, float z, float velocity, float inaccuracy) {
        float f = -(float) Math.sin(y * ((float) Math.PI / 180F)) * (float) Math.cos(x * ((float) Math.PI / 180F));
        float f1 = -(float) Math.sin((x + z) * ((float) Math.PI / 180F));
        float f2 = (float) Math.cos(y * ((float) Math.PI / 180F)) * (float) Math.cos(x * ((float) Math.PI / 180F));
        shoot(f, f1, f2, velocity, inaccuracy);
        Vec3 shooterMotion = shooter.getDeltaMovement();
        setDeltaMovement(getDeltaMovement().add(shooterMotion.x, shooter.onGround() ? 0.0 : shooterMotion.y, shooterMotion.z));
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide || isRemoved()) return;
        Vec3 from = position();
        Vec3 motion = getDeltaMovement();
        Vec3 to = from.add(motion);
        if (motion.lengthSqr() > 0.0) {
            HitResult hit = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            if (hit.getType() != HitResult.Type.MISS) to = hit.getLocation();
            EntityHitResult entityHit = findHitEntity(from, to);
            if (entityHit != null) hit = entityHit;
            if (hit.getType() != HitResult.Type.MISS) {
                hitTargetOrDeflect(hit);
                if (isRemoved()) return;
            }
        }
        setPos(to.x, to.y, to.z);
        setDeltaMovement(getDeltaMovement().scale(0.99).add(0.0, -getGravity(), 0.0));
    }

    protected EntityHitResult findHitEntity(Vec3 from, Vec3 to) {
        List<Entity> candidates = level().getEntitiesOfClass(Entity.class, new AABB(from, to).inflate(1.0),
                entity -> entity != this && canHitEntity(entity));
        Entity best = null;
        Vec3 bestPoint = null;
        double bestDistance = Double.MAX_VALUE;
        for (Entity entity : candidates) {
            Optional<Vec3> point = entity.getBoundingBox().inflate(0.3).clip(from, to);
            if (point.isPresent()) {
                double distance = from.distanceToSqr(point.get());
                if (distance < bestDistance) {
                    best = entity;
                    bestPoint = point.get();
                    bestDistance = distance;
                }
            }
        }
        return best == null ? null : new EntityHitResult(best, bestPoint);
    }

    protected boolean canHitEntity(Entity target) {
        if (!target.isAlive() || !target.isPickable() || target.isSpectator()) return false;
        Entity owner = getOwner();
        // Only the owner itself is excluded; the game also spares entities riding the owner's
        // vehicle.
        return owner == null || leftOwner || owner != target;
    }

    /** NeoForge: ProjectileImpactEvent first; a cancelled event stops the hit. */
    protected void hitTargetOrDeflect(HitResult hit) {
        if (NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(this, hit)).isCanceled()) return;
        onHit(hit);
    }

    protected void onHit(HitResult hit) {
        HitResult.Type type = hit.getType();
        if (type == HitResult.Type.ENTITY) onHitEntity((EntityHitResult) hit);
        else if (type == HitResult.Type.BLOCK) onHitBlock((BlockHitResult) hit);
    }

    protected void onHitEntity(EntityHitResult result) {}

    /**
     * Empty here; the game passes the hit to the struck block state's onProjectileHit.
     */
    protected void onHitBlock(BlockHitResult result) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (ownerUUID != null) tag.putUUID("Owner", ownerUUID);
        if (leftOwner) tag.putBoolean("LeftOwner", true);
        tag.putBoolean("HasBeenShot", hasBeenShot);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.hasUUID("Owner")) {
            ownerUUID = tag.getUUID("Owner");
            cachedOwner = null;
        }
        leftOwner = tag.getBoolean("LeftOwner");
        hasBeenShot = tag.getBoolean("HasBeenShot");
    }
}
