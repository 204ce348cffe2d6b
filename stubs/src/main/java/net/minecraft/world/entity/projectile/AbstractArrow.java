// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.projectile.AbstractArrow): plain state, no game mechanics.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

public abstract class AbstractArrow extends Projectile {
    public AbstractArrow.Pickup pickup = AbstractArrow.Pickup.DISALLOWED;
    public int shakeTime;
    protected boolean inGround;
    private double baseDamage = 2.0;
    private boolean critArrow;
    private byte pierceLevel;
    private int life;
    private ItemStack pickupItemStack = getDefaultPickupItem();
    private ItemStack firedFromWeapon;

    protected AbstractArrow(EntityType<? extends AbstractArrow> entityType, Level level) {
        super(entityType, level);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> entityType, Level level, ItemStack pickupItemStack, ItemStack firedFromWeapon) {
        this(entityType, level);
        this.pickupItemStack = pickupItemStack.copy();
        this.firedFromWeapon = firedFromWeapon != null ? firedFromWeapon.copy() : null;
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> entityType, double x, double y, double z, Level level, ItemStack pickupItemStack, ItemStack firedFromWeapon) {
        this(entityType, level, pickupItemStack, firedFromWeapon);
        setPos(x, y, z);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> entityType, LivingEntity owner, Level level, ItemStack pickupItemStack, ItemStack firedFromWeapon) {
        this(entityType, owner.getX(), owner.getEyeY() - 0.1F, owner.getZ(), level, pickupItemStack, firedFromWeapon);
        setOwner(owner);
        if (owner instanceof Player) this.pickup = AbstractArrow.Pickup.ALLOWED;
    }

    /**
     * Crit flag and pierce level are plain fields here, so clients never see them; the game keeps
     * both in synched entity data.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    protected double getDefaultGravity() { return 0.05; }

    @Override
    public void tick() {
        // Life counts every server tick, in flight or not, so arrows here vanish 1200 ticks after
        // spawning; the game counts it only while the arrow sits in ground.
        super.tick();
        if (!level().isClientSide && ++life >= 1200) discard();
    }

    public void setBaseDamage(double baseDamage) { this.baseDamage = baseDamage; }
    public double getBaseDamage() { return baseDamage; }
    public void setCritArrow(boolean critArrow) { this.critArrow = critArrow; }
    public boolean isCritArrow() { return critArrow; }
    public ItemStack getWeaponItem() { return firedFromWeapon; }
    protected abstract ItemStack getDefaultPickupItem();

    /**
     * pierceLevel is saved and loaded but never lets the arrow pass through targets, unlike the
     * game's arrow.
     */
    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        Entity target = result.getEntity();
        double speed = getDeltaMovement().length();
        int damage = (int) Math.ceil(Math.max(0.0, Math.min(Integer.MAX_VALUE, speed * baseDamage)));
        if (critArrow) damage = (int) Math.min(damage + random.nextInt(damage / 2 + 2), Integer.MAX_VALUE);
        Entity owner = getOwner();
        DamageSource source = damageSources().arrow(this, owner != null ? owner : this);
        if (owner instanceof LivingEntity living) living.setLastHurtMob(target);
        if (target.hurt(source, damage)) {
            if (target instanceof LivingEntity living && owner instanceof LivingEntity) living.setLastHurtByMob((LivingEntity) owner);
            discard();
        } else {
            setDeltaMovement(getDeltaMovement().scale(-0.1));
            setYRot(getYRot() + 180.0F);
            if (!level().isClientSide && getDeltaMovement().lengthSqr() < 1.0E-7) discard();
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        // Gravity is switched off so the plain inherited tick leaves the arrow still; the game
        // keeps gravity and its own tick stops an in-ground arrow.
        super.onHitBlock(result);
        setDeltaMovement(0.0, 0.0, 0.0);
        setPos(result.getLocation());
        inGround = true;
        shakeTime = 7;
        setCritArrow(false);
        setNoGravity(true);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putShort("life", (short) life);
        tag.putBoolean("inGround", inGround);
        tag.putByte("pickup", (byte) pickup.ordinal());
        tag.putDouble("damage", baseDamage);
        tag.putBoolean("crit", critArrow);
        tag.putByte("PierceLevel", pierceLevel);
        if (!pickupItemStack.isEmpty()) tag.put("item", pickupItemStack.save(registryAccess()));
        if (firedFromWeapon != null && !firedFromWeapon.isEmpty()) tag.put("weapon", firedFromWeapon.save(registryAccess()));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        life = tag.getShort("life");
        inGround = tag.getBoolean("inGround");
        if (tag.contains("damage")) baseDamage = tag.getDouble("damage");
        pickup = AbstractArrow.Pickup.byOrdinal(tag.getByte("pickup"));
        critArrow = tag.getBoolean("crit");
        pierceLevel = tag.getByte("PierceLevel");
        pickupItemStack = tag.contains("item", Tag.TAG_COMPOUND) ? ItemStack.parseOptional(registryAccess(), tag.getCompound("item")) : getDefaultPickupItem();
        firedFromWeapon = tag.contains("weapon", Tag.TAG_COMPOUND) ? ItemStack.parseOptional(registryAccess(), tag.getCompound("weapon")) : null;
    }

    public enum Pickup {
        DISALLOWED,
        ALLOWED,
        CREATIVE_ONLY;

        public static Pickup byOrdinal(int ordinal) {
            if (ordinal < 0 || ordinal > values().length) ordinal = 0;
            return values()[Math.min(ordinal, values().length - 1)];
        }
    }
}
