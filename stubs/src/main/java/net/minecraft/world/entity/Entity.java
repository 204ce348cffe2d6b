// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.Entity): plain state, no game mechanics.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Position, rotation, motion, bounding box, UUID, tick count, persistent data, removal state and NBT.
 * Moves stop at solid blocks; no other physics and no chunk tracking; the level keeps entities by UUID.
 */
public abstract class Entity implements SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    public static final String ID_TAG = "id";

    private final EntityType<?> type;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private Level level;
    private double x;
    private double y;
    private double z;
    public double xo;
    public double yo;
    public double zo;
    public double xOld;
    public double yOld;
    public double zOld;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    private AABB bb;
    private boolean onGround;
    public int tickCount;
    public int invulnerableTime;
    public float fallDistance;
    private int remainingFireTicks;
    protected boolean wasTouchingWater;
    private boolean invulnerable;
    protected UUID uuid = UUID.randomUUID();
    protected String stringUUID = uuid.toString();
    private Entity.RemovalReason removalReason;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private EntityDimensions dimensions;
    private float eyeHeight;
    private Component customName;
    private boolean customNameVisible;
    private boolean silent;
    private boolean noGravity;
    private boolean shiftKeyDown;
    private Pose pose = Pose.STANDING;
    private CompoundTag persistentData;
    private Collection<ItemEntity> captureDrops;
    public boolean noPhysics;

    public Entity(EntityType<?> entityType, Level level) {
        this.type = entityType;
        this.level = level;
        this.dimensions = entityType.getDimensions();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        this.defineSynchedData(builder);
        this.entityData = builder.build();
        this.setPos(0.0, 0.0, 0.0);
        this.eyeHeight = this.dimensions.eyeHeight();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    // ---- identity -------------------------------------------------------------------------

    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public String getStringUUID() { return stringUUID; }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
        this.stringUUID = uuid.toString();
    }

    public String getScoreboardName() { return stringUUID; }

    public Level level() { return level; }
    protected void setLevel(Level level) { this.level = level; }
    public RegistryAccess registryAccess() { return level.registryAccess(); }
    public DamageSources damageSources() { return level.damageSources(); }

    // ---- position / rotation / motion -----------------------------------------------------

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }

    public double getEyeY() { return y + eyeHeight; }
    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.bb = makeBoundingBox();
    }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public void setOldPosAndRot() {
        xo = xOld = x;
        yo = yOld = y;
        zo = zOld = z;
        yRotO = yRot;
        xRotO = xRot;
    }

    public void moveTo(double x, double y, double z) { moveTo(x, y, z, getYRot(), getXRot()); }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
    }

    public void teleportTo(double x, double y, double z) { moveTo(x, y, z, getYRot(), getXRot()); }

    /**
     * Moves by delta, one axis at a time (Y, then the larger of X and Z first); each axis stops at the solid block
     * boxes in its way. No step-up and no sliding.
     */
    public void move(MoverType type, Vec3 delta) {
        // Unlike vanilla, this never updates onGround, fallDistance or collision flags, and leaves
        // deltaMovement untouched when an axis is blocked; callers that need those must set them.
        if (noPhysics) { setPos(x + delta.x, y + delta.y, z + delta.z); return; }
        List<AABB> solids = new ArrayList<>();
        for (VoxelShape shape : level.getBlockCollisions(this, getBoundingBox().expandTowards(delta))) solids.addAll(shape.toAabbs());
        AABB box = getBoundingBox();
        double[] d = {delta.x, delta.y, delta.z};
        for (int axis : Math.abs(delta.x) < Math.abs(delta.z) ? new int[] {1, 2, 0} : new int[] {1, 0, 2}) {
            for (AABB solid : solids) d[axis] = collide(axis, box, solid, d[axis]);
            box = box.move(axis == 0 ? d[0] : 0, axis == 1 ? d[1] : 0, axis == 2 ? d[2] : 0);
        }
        setPos(x + d[0], y + d[1], z + d[2]);
    }

    /** How far box may move along the axis (0 x, 1 y, 2 z) before it meets solid. */
    private static double collide(int axis, AABB box, AABB solid, double d) {
        double[] lo = {box.minX, box.minY, box.minZ}, hi = {box.maxX, box.maxY, box.maxZ}, slo = {solid.minX, solid.minY, solid.minZ}, shi = {solid.maxX, solid.maxY, solid.maxZ};
        for (int other = 0; other < 3; other++) if (other != axis && (shi[other] <= lo[other] + 1.0E-7 || slo[other] >= hi[other] - 1.0E-7)) return d;
        if (d > 0 && slo[axis] >= hi[axis] - 1.0E-7) return Math.min(d, slo[axis] - hi[axis]);
        if (d < 0 && shi[axis] <= lo[axis] + 1.0E-7) return Math.max(d, shi[axis] - lo[axis]);
        return d;
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 deltaMovement) { this.deltaMovement = deltaMovement; }
    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }

    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }

    public void setYRot(float yRot) {
        if (Float.isFinite(yRot)) this.yRot = yRot;
    }

    public void setXRot(float xRot) {
        if (Float.isFinite(xRot)) this.xRot = xRot;
    }

    public float getYHeadRot() { return 0.0F; }
    public void setYHeadRot(float yHeadRot) {}
    public void setYBodyRot(float yBodyRot) {}
    public float getVisualRotationYInDegrees() { return getYRot(); }

    public Vec3 getLookAngle() { return calculateViewVector(getXRot(), getYRot()); }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        float f = xRot * ((float) Math.PI / 180F);
        float f1 = -yRot * ((float) Math.PI / 180F);
        float f2 = (float) Math.cos(f1);
        float f3 = (float) Math.sin(f1);
        float f4 = (float) Math.cos(f);
        float f5 = (float) Math.sin(f);
        return new Vec3(f3 * f4, -f5, f2 * f4);
    }

    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }

    public float distanceTo(Entity other) {
        double dx = x - other.getX();
        double dy = y - other.getY();
        double dz = z - other.getZ();
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity other) { return distanceToSqr(other.getX(), other.getY(), other.getZ()); }
    public double distanceToSqr(Vec3 vec) { return distanceToSqr(vec.x, vec.y, vec.z); }

    // ---- size -----------------------------------------------------------------------------

    public AABB getBoundingBox() { return bb; }
    protected AABB makeBoundingBox() { return dimensions.makeBoundingBox(x, y, z); }
    public float getBbWidth() { return dimensions.width(); }
    public float getBbHeight() { return dimensions.height(); }

    // ---- ticking --------------------------------------------------------------------------

    /** One game tick: {@link #baseTick()} (tick count, fire). */
    public void tick() { baseTick(); }

    /** Increments {@link #tickCount}; the level's tick loop must not increment it again. */
    public void baseTick() {
        // Fire only counts down by one per tick here; vanilla also burns the entity every 20 ticks
        // and drains fire faster on fire-immune entities.
        setOldPosAndRot();
        tickCount++;
        if (remainingFireTicks > 0) remainingFireTicks--;
    }

    // ---- removal --------------------------------------------------------------------------

    public void kill() { remove(RemovalReason.KILLED); }
    public final void discard() { remove(RemovalReason.DISCARDED); }
    public void remove(Entity.RemovalReason reason) { setRemoved(reason); }
    /**
     * Only the first reason is kept and nothing else happens: unlike vanilla, passengers are not
     * dismounted and the level's removal callback is not run.
     */
    public void setRemoved(Entity.RemovalReason reason) { if (removalReason == null) removalReason = reason; }
    public void unsetRemoved() { removalReason = null; }
    public boolean isRemoved() { return removalReason != null; }
    public boolean isAlive() { return !isRemoved(); }

    // ---- damage / flags -------------------------------------------------------------------

    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }

    public boolean isInvulnerableTo(DamageSource source) {
        return isRemoved()
                || invulnerable && !source.hasTag("bypasses_invulnerability") && !source.isCreativePlayer()
                || source.hasTag("is_fire") && fireImmune();
    }

    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return false;
        markHurt();
        return false;
    }

    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) { return false; }

    /**
     * Empty in this stub; vanilla sets hurtMarked so the new motion is sent to clients.
     */
    protected void markHurt() {}

    public boolean fireImmune() { return type.fireImmune(); }
    public boolean isOnFire() { return !fireImmune() && remainingFireTicks > 0; }
    public void setRemainingFireTicks(int ticks) { this.remainingFireTicks = ticks; }
    public void igniteForSeconds(float seconds) { igniteForTicks((int) (seconds * 20.0F)); }
    public void igniteForTicks(int ticks) { if (remainingFireTicks < ticks) setRemainingFireTicks(ticks); }

    /**
     * wasTouchingWater is never refreshed here, so this stays false unless a subclass sets it;
     * vanilla recomputes it from nearby fluid in each base tick.
     */
    public boolean isInWater() { return wasTouchingWater; }

    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    public void setShiftKeyDown(boolean shiftKeyDown) { this.shiftKeyDown = shiftKeyDown; }
    public void setPose(Pose pose) { this.pose = pose; }
    public boolean isSpectator() { return false; }
    public boolean isPickable() { return false; }
    public boolean isAttackable() { return true; }
    public boolean isPushable() { return false; }

    /**
     * Always false because no vehicle is tracked; vanilla checks whether the entity rides one,
     * which makes save() refuse riders.
     */
    public boolean isPassenger() { return false; }

    public boolean isEffectiveAi() { return !level.isClientSide; }
    public boolean isControlledByLocalInstance() { return isEffectiveAi(); }

    public boolean isAlliedTo(Entity other) { return false; }

    protected int getPermissionLevel() { return 0; }
    public boolean hasPermissions(int level) { return getPermissionLevel() >= level; }

    /**
     * Plays nothing here; vanilla sends the sound to the level unless the entity is silent.
     */
    public void playSound(SoundEvent sound, float volume, float pitch) {}

    public void sendSystemMessage(Component component) {}

    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    public boolean skipAttackInteraction(Entity attacker) { return false; }

    // ---- names ----------------------------------------------------------------------------

    public Component getName() { return customName != null ? customName : getTypeName(); }
    protected Component getTypeName() { return type.getDescription(); }
    /**
     * Returns the bare name; vanilla adds team formatting, a hover event and an insertion.
     */
    public Component getDisplayName() { return getName(); }
    public Component getCustomName() { return customName; }
    public void setCustomName(Component name) { this.customName = name; }
    public void setCustomNameVisible(boolean visible) { this.customNameVisible = visible; }

    // ---- drops ----------------------------------------------------------------------------

    public ItemEntity spawnAtLocation(ItemStack stack) { return spawnAtLocation(stack, 0.0F); }

    public ItemEntity spawnAtLocation(ItemStack stack, float offsetY) {
        if (stack.isEmpty() || level.isClientSide) return null;
        ItemEntity item = new ItemEntity(level, getX(), getY() + offsetY, getZ(), stack);
        item.setDefaultPickUpDelay();
        if (captureDrops != null) captureDrops.add(item);
        else level.addFreshEntity(item);
        return item;
    }

    public Collection<ItemEntity> captureDrops(Collection<ItemEntity> value) {
        Collection<ItemEntity> previous = captureDrops;
        captureDrops = value;
        return previous;
    }

    // ---- persistence ----------------------------------------------------------------------

    /** NeoForge: a compound kept for the entity's life and saved with it under "NeoForgeData". */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public boolean shouldBeSaved() { return removalReason == null || removalReason.shouldSave(); }

    protected final String getEncodeId() {
        ResourceLocation key = EntityType.getKey(type);
        return type.canSerialize() && key != null ? key.toString() : null;
    }

    public boolean save(CompoundTag tag) { return !isPassenger() && saveAsPassenger(tag); }

    public boolean saveAsPassenger(CompoundTag tag) {
        if (removalReason != null && !removalReason.shouldSave()) return false;
        String id = getEncodeId();
        if (id == null) return false;
        tag.putString(ID_TAG, id);
        saveWithoutId(tag);
        return true;
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Writes only part of vanilla's entity NBT: air, portal cooldown, frozen ticks, glowing,
        // visual fire, scoreboard tags and passengers are left out, and the custom name loses its
        // styling.
        tag.put("Pos", newDoubleList(x, y, z));
        tag.put("Motion", newDoubleList(deltaMovement.x, deltaMovement.y, deltaMovement.z));
        tag.put("Rotation", newFloatList(yRot, xRot));
        tag.putFloat("FallDistance", fallDistance);
        tag.putShort("Fire", (short) remainingFireTicks);
        tag.putBoolean("OnGround", onGround);
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putUUID("UUID", uuid);
        if (customName != null) tag.putString("CustomName", componentToJson(customName));
        if (customNameVisible) tag.putBoolean("CustomNameVisible", true);
        if (silent) tag.putBoolean("Silent", true);
        if (noGravity) tag.putBoolean("NoGravity", true);
        if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
        ListTag motion = tag.getList("Motion", Tag.TAG_DOUBLE);
        ListTag rotation = tag.getList("Rotation", Tag.TAG_FLOAT);
        // Unlike vanilla, motion above 10 on an axis is kept rather than zeroed, the position is
        // not clamped to world limits, and a list of the wrong length leaves the current value
        // where vanilla would read zeros.
        if (motion.size() == 3) setDeltaMovement(motion.getDouble(0), motion.getDouble(1), motion.getDouble(2));
        if (pos.size() == 3) setPos(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
        if (rotation.size() == 2) {
            setYRot(rotation.getFloat(0));
            setXRot(rotation.getFloat(1));
        }
        setOldPosAndRot();
        fallDistance = tag.getFloat("FallDistance");
        remainingFireTicks = tag.getShort("Fire");
        onGround = tag.getBoolean("OnGround");
        invulnerable = tag.getBoolean("Invulnerable");
        if (tag.hasUUID("UUID")) setUUID(tag.getUUID("UUID"));
        if (tag.contains("CustomName", Tag.TAG_STRING)) customName = componentFromJson(tag.getString("CustomName"));
        customNameVisible = tag.getBoolean("CustomNameVisible");
        silent = tag.getBoolean("Silent");
        noGravity = tag.getBoolean("NoGravity");
        if (tag.contains("NeoForgeData", Tag.TAG_COMPOUND)) persistentData = tag.getCompound("NeoForgeData").copy();
        readAdditionalSaveData(tag);
    }

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    protected ListTag newDoubleList(double... values) {
        ListTag list = new ListTag();
        for (double value : values) list.add(DoubleTag.valueOf(value));
        return list;
    }

    protected ListTag newFloatList(float... values) {
        ListTag list = new ListTag();
        for (float value : values) list.add(FloatTag.valueOf(value));
        return list;
    }

    /** Text component as JSON ({"text": ...}); styles are not kept. */
    static String componentToJson(Component component) {
        JsonObject json = new JsonObject();
        json.addProperty("text", component.getString());
        return new GsonBuilder().disableHtmlEscaping().create().toJson(json);
    }

    /** Reads vanilla-style component JSON (string, {"text"|"translate", "extra"} or array); non-JSON is taken literally. */
    static Component componentFromJson(String json) {
        try {
            return fromJson(JsonParser.parseString(json));
        } catch (RuntimeException e) {
            return Component.literal(json);
        }
    }

    private static MutableComponent fromJson(JsonElement element) {
        if (element == null || element.isJsonNull()) return Component.literal("");
        if (element.isJsonPrimitive()) return Component.literal(element.getAsString());
        if (element.isJsonArray()) {
            MutableComponent result = null;
            for (JsonElement child : element.getAsJsonArray()) {
                MutableComponent part = fromJson(child);
                if (result == null) result = part;
                else result.append(part);
            }
            return result == null ? Component.literal("") : result;
        }
        JsonObject object = element.getAsJsonObject();
        MutableComponent result;
        if (object.has("text")) result = Component.literal(object.get("text").getAsString());
        else if (object.has("translate")) {
            String key = object.get("translate").getAsString();
            result = object.has("fallback") ? Component.translatableWithFallback(key, object.get("fallback").getAsString()) : Component.translatable(key);
        } else result = Component.literal("");
        if (object.has("extra")) for (JsonElement child : object.getAsJsonArray("extra")) result.append(fromJson(child));
        return result;
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.ROOT, "%s['%s'/%d, x=%.2f, y=%.2f, z=%.2f]", getClass().getSimpleName(), getName().getString(), id, x, y, z);
    }

    /**
     * Vanilla also has UNLOADED_TO_CHUNK, the one reason whose save flag is true; without it,
     * shouldSave is false for every reason here, so a removed entity is never saved.
     */
    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldSave() { return save; }
    }
}
