// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (net.minecraft.world.entity.LivingEntity): plain state, no game mechanics.
package net.minecraft.world.entity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent;
import net.neoforged.neoforge.event.entity.living.LivingUseTotemEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

/**
 * Health from attributes, damage with invulnerability/armor/absorption, totem check, death and drops
 * events, effects, equipment and item use. No movement or animation.
 */
public abstract class LivingEntity extends Entity {
    public static final int DEATH_DURATION = 20;

    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Deque<DamageContainer> damageContainers = new ArrayDeque<>();
    public int hurtTime;
    public int hurtDuration;
    public int deathTime;
    public float lastHurt;
    protected boolean dead;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public float yya;
    public float zza;
    public boolean swinging;
    public InteractionHand swingingArm;
    public int swingTime;
    private float health;
    private float absorptionAmount;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    protected Player lastHurtByPlayer;
    protected int lastHurtByPlayerTime;
    private DamageSource lastDamageSource;
    private long lastDamageStamp;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private boolean usingItem;
    private InteractionHand usingHand = InteractionHand.MAIN_HAND;

    protected LivingEntity(EntityType<? extends LivingEntity> entityType, Level level) {
        super(entityType, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(entityType));
        this.attributes.setOnChanged(this::onAttributeUpdated);
        this.health = getMaxHealth();
        this.yHeadRot = getYRot();
    }

    /**
     * Registers no synced data here, so health and the other state live in plain fields, unlike
     * the game, where health and the living flags are synced entity data.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS).add(Attributes.MAX_ABSORPTION)
                .add(Attributes.STEP_HEIGHT).add(Attributes.SCALE).add(Attributes.GRAVITY)
                .add(Attributes.SAFE_FALL_DISTANCE).add(Attributes.FALL_DAMAGE_MULTIPLIER).add(Attributes.JUMP_STRENGTH)
                .add(Attributes.OXYGEN_BONUS).add(Attributes.BURNING_TIME).add(Attributes.EXPLOSION_KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_EFFICIENCY);
    }

    // ---- attributes / health --------------------------------------------------------------

    public AttributeMap getAttributes() { return attributes; }
    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }
    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }

    protected void onAttributeUpdated(AttributeInstance instance) {
        if (instance.getAttribute() == Attributes.MAX_HEALTH && health > getMaxHealth()) health = getMaxHealth();
        if (instance.getAttribute() == Attributes.MAX_ABSORPTION && absorptionAmount > getMaxAbsorption()) absorptionAmount = getMaxAbsorption();
    }

    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0.0F, Math.min(getMaxHealth(), health)); }
    public final float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public final float getMaxAbsorption() { return attributes.hasAttribute(Attributes.MAX_ABSORPTION) ? (float) getAttributeValue(Attributes.MAX_ABSORPTION) : 0.0F; }

    public void heal(float amount) {
        float current = getHealth();
        // No LivingHealEvent is posted here, unlike NeoForge, where a handler can change or cancel
        // the amount.
        if (current > 0.0F) setHealth(current + amount);
    }

    public boolean isDeadOrDying() { return getHealth() <= 0.0F; }

    @Override
    public boolean isAlive() { return !isRemoved() && getHealth() > 0.0F; }

    @Override
    public boolean isPickable() { return !isRemoved(); }

    @Override
    public void kill() { hurt(damageSources().genericKill(), Float.MAX_VALUE); }

    public float getAbsorptionAmount() { return absorptionAmount; }
    public void setAbsorptionAmount(float amount) { internalSetAbsorptionAmount(Math.max(0.0F, Math.min(getMaxAbsorption(), amount))); }
    protected void internalSetAbsorptionAmount(float amount) { this.absorptionAmount = amount; }

    public int getArmorValue() { return (int) Math.floor(getAttributeValue(Attributes.ARMOR)); }

    public void setZza(float zza) { this.zza = zza; }
    public void setYya(float yya) { this.yya = yya; }

    @Override public float getYHeadRot() { return yHeadRot; }
    @Override public void setYHeadRot(float yHeadRot) { this.yHeadRot = yHeadRot; }
    @Override public void setYBodyRot(float yBodyRot) { this.yBodyRot = yBodyRot; }
    @Override public float getVisualRotationYInDegrees() { return yBodyRot; }

    // ---- ticking --------------------------------------------------------------------------

    @Override
    public void tick() {
        super.tick();
        updatingUsingItem();
        aiStep();
    }

    @Override
    public void baseTick() {
        super.baseTick();
        if (hurtTime > 0) hurtTime--;
        if (invulnerableTime > 0) invulnerableTime--;
        if (isDeadOrDying()) tickDeath();
        if (lastHurtByPlayerTime > 0) lastHurtByPlayerTime--;
        else lastHurtByPlayer = null;
        if (lastHurtMob != null && !lastHurtMob.isAlive()) lastHurtMob = null;
        if (lastHurtByMob != null) {
            if (!lastHurtByMob.isAlive()) setLastHurtByMob(null);
            else if (tickCount - lastHurtByMobTimestamp > 100) setLastHurtByMob(null);
        }
        tickEffects();
        yHeadRotO = yHeadRot;
        yBodyRotO = yBodyRot;
    }

    /** The AI step: the server AI when it is effective, then travel with the movement input. */
    public void aiStep() {
        if (isEffectiveAi()) serverAiStep();
        travel(new Vec3(0.0, yya, zza));
    }

    protected void serverAiStep() {}

    /**
     * Does nothing here, unlike the game, where travel applies the movement input, gravity and
     * friction and moves the entity.
     */
    public void travel(Vec3 travelVector) {}

    /**
     * Empty here, while the game updates the walk animation from the distance moved.
     */
    public void calculateEntityAnimation(boolean includeHeight) {}

    /** Vanilla: 20 ticks after death the entity is removed. */
    protected void tickDeath() {
        deathTime++;
        if (deathTime >= DEATH_DURATION && !level().isClientSide() && !isRemoved()) {
            level().broadcastEntityEvent(this, (byte) 60);
            remove(RemovalReason.KILLED);
        }
    }

    // ---- combat ---------------------------------------------------------------------------

    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }

    public void setLastHurtByMob(LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = tickCount;
    }

    public LivingEntity getLastHurtMob() { return lastHurtMob; }
    public int getLastHurtMobTimestamp() { return lastHurtMobTimestamp; }

    public void setLastHurtMob(Entity entity) {
        this.lastHurtMob = entity instanceof LivingEntity living ? living : null;
        this.lastHurtMobTimestamp = tickCount;
    }

    public boolean canAttack(LivingEntity target) { return target.canBeSeenAsEnemy(); }
    public boolean canBeSeenAsEnemy() { return !isInvulnerable() && canBeSeenByAnyone(); }
    public boolean canBeSeenByAnyone() { return !isSpectator() && isAlive(); }

    public void swing(InteractionHand hand) { swing(hand, false); }

    public void swing(InteractionHand hand, boolean updateSelf) {
        // Always restarts the swing and ignores updateSelf. The game restarts it only when no
        // swing is running or the current one is past half, and the server broadcasts the
        // animation.
        swingTime = -1;
        swinging = true;
        swingingArm = hand;
    }

    public boolean doHurtTarget(Entity target) {
        setLastHurtMob(target);
        return false;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // No LivingIncomingDamageEvent is posted first, unlike NeoForge, so handlers cannot cancel
        // or change the damage before shield blocking.
        if (isInvulnerableTo(source) || level().isClientSide || isDeadOrDying()) return false;
        if (source.hasTag("is_fire") && hasEffect(MobEffects.FIRE_RESISTANCE)) return false;
        DamageContainer container = new DamageContainer(source, amount);
        damageContainers.push(container);
        try {
            boolean blocked = false;
            if (amount > 0.0F) {
                LivingShieldBlockEvent block = NeoForge.EVENT_BUS.post(new LivingShieldBlockEvent(this, container, isDamageSourceBlocked(source)));
                if (!block.isCanceled() && block.getBlocked()) {
                    container.setBlockedDamage(block);
                    if (block.shieldDamage() > 0.0F) hurtCurrentlyUsedShield(block.shieldDamage());
                    amount = Math.max(0.0F, amount - block.getBlockedDamage());
                    blocked = amount <= 0.0F;
                }
            }
            boolean fullHit = true;
            if (invulnerableTime > 10 && !source.hasTag("bypasses_cooldown")) {
                if (amount <= lastHurt) return false;
                actuallyHurt(source, amount - lastHurt);
                lastHurt = amount;
                fullHit = false;
            } else {
                lastHurt = amount;
                invulnerableTime = 20;
                actuallyHurt(source, amount);
                hurtDuration = 10;
                hurtTime = hurtDuration;
            }
            Entity attacker = source.getEntity();
            if (attacker != null) {
                if (attacker instanceof LivingEntity living && !source.hasTag("no_anger")) setLastHurtByMob(living);
                if (attacker instanceof Player player) {
                    lastHurtByPlayerTime = 100;
                    lastHurtByPlayer = player;
                }
            }
            if (fullHit) {
                if (blocked) level().broadcastEntityEvent(this, (byte) 29);
                Vec3 from = source.getSourcePosition();
                if (from != null && !blocked && !source.hasTag("is_projectile") && source.getDirectEntity() != null) {
                    knockback(0.4F, from.x - getX(), from.z - getZ());
                }
            }
            if (isDeadOrDying() && !checkTotemDeathProtection(source)) die(source);
            boolean result = !blocked || amount > 0.0F;
            if (result) {
                lastDamageSource = source;
                lastDamageStamp = level().getGameTime();
            }
            return result;
        } finally {
            damageContainers.pop();
        }
    }

    /** Armor, Resistance and absorption, then health; posts LivingDamageEvent.Post with the damage dealt to health. */
    protected void actuallyHurt(DamageSource source, float amount) {
        // Only LivingDamageEvent.Post is posted. NeoForge also posts LivingDamageEvent.Pre before
        // health changes, where handlers can set the damage dealt.
        if (isInvulnerableTo(source)) return;
        DamageContainer container = damageContainers.isEmpty() ? new DamageContainer(source, amount) : damageContainers.peek();
        float damage = getDamageAfterArmorAbsorb(source, amount);
        damage = getDamageAfterMagicAbsorb(source, damage);
        float absorbed = Math.min(getAbsorptionAmount(), damage);
        setAbsorptionAmount(getAbsorptionAmount() - absorbed);
        float toHealth = damage - absorbed;
        container.setNewDamage(toHealth);
        if (toHealth != 0.0F) setHealth(getHealth() - toHealth);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, container));
    }

    protected float getDamageAfterArmorAbsorb(DamageSource source, float amount) {
        if (!source.hasTag("bypasses_armor")) {
            amount = CombatRules.getDamageAfterAbsorb(this, amount, source, (float) getArmorValue(), (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS));
        }
        return amount;
    }

    protected float getDamageAfterMagicAbsorb(DamageSource source, float amount) {
        if (source.hasTag("bypasses_effects")) return amount;
        MobEffectInstance resistance = getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (resistance != null && !source.hasTag("bypasses_resistance")) {
            int i = (resistance.getAmplifier() + 1) * 5;
            amount = Math.max(amount * (25 - i) / 25.0F, 0.0F);
        }
        // Enchantment protection is not applied here, unlike the game, which reduces the damage by
        // it after Resistance.
        return Math.max(amount, 0.0F);
    }

    protected void hurtCurrentlyUsedShield(float damage) {}

    public boolean isBlocking() {
        if (!isUsingItem() || useItem.isEmpty()) return false;
        // Counts as blocking from the first tick of use, unlike the game, which requires the item
        // to have been in use for a few ticks.
        return useItem.getItem().getUseAnimation(useItem) == UseAnim.BLOCK;
    }

    public boolean isDamageSourceBlocked(DamageSource source) {
        if (!source.hasTag("bypasses_shield") && isBlocking()) {
            Vec3 from = source.getSourcePosition();
            if (from != null) {
                Vec3 view = calculateViewVector(0.0F, getYHeadRot());
                Vec3 towards = position().subtract(from);
                towards = new Vec3(towards.x, 0.0, towards.z).normalize();
                return towards.dot(view) < 0.0;
            }
        }
        return false;
    }

    public void knockback(double strength, double x, double z) {
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0) return;
        // Draws from Math.random rather than the entity's own random source, and posts no
        // LivingKnockBackEvent, unlike the game and NeoForge.
        while (x * x + z * z < 1.0E-5F) {
            x = (Math.random() - Math.random()) * 0.01;
            z = (Math.random() - Math.random()) * 0.01;
        }
        Vec3 motion = getDeltaMovement();
        double length = Math.sqrt(x * x + z * z);
        double kx = x / length * strength;
        double kz = z / length * strength;
        setDeltaMovement(motion.x / 2.0 - kx, onGround() ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y, motion.z / 2.0 - kz);
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        float safe = attributes.hasAttribute(Attributes.SAFE_FALL_DISTANCE) ? (float) getAttributeValue(Attributes.SAFE_FALL_DISTANCE) : 3.0F;
        double factor = attributes.hasAttribute(Attributes.FALL_DAMAGE_MULTIPLIER) ? getAttributeValue(Attributes.FALL_DAMAGE_MULTIPLIER) : 1.0;
        // There is no fall-immunity check, landing sound or NeoForge LivingFallEvent here, unlike
        // the game. Without the attributes it falls back to 3 blocks and a factor of 1.
        int damage = (int) Math.ceil((fallDistance - safe) * multiplier * factor);
        if (damage > 0) {
            hurt(source, damage);
            return true;
        }
        return false;
    }

    /**
     * Vanilla totem check: a totem of undying in a hand (main hand first) rescues unless LivingUseTotemEvent is
     * cancelled or the damage bypasses invulnerability; a player is awarded the stat and the advancement trigger.
     */
    private boolean checkTotemDeathProtection(DamageSource source) {
        if (source.hasTag("bypasses_invulnerability")) return false;
        ItemStack used = null;
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = getItemInHand(hand);
            if (stack.is(Items.TOTEM_OF_UNDYING) && !NeoForge.EVENT_BUS.post(new LivingUseTotemEvent(this, source, stack, hand)).isCanceled()) {
                used = stack.copy();
                stack.shrink(1);
                break;
            }
        }
        if (used != null) {
            if (this instanceof ServerPlayer player) {
                player.awardStat(Stats.ITEM_USED.get(Items.TOTEM_OF_UNDYING));
                CriteriaTriggers.USED_TOTEM.trigger(player, used);
            }
            setHealth(1.0F);
            removeAllEffects();
            addEffect(new MobEffectInstance(MobEffects.REGENERATION, 900, 1));
            addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 100, 1));
            addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 800, 0));
            level().broadcastEntityEvent(this, (byte) 35);
        }
        return used != null;
    }

    /** Posts LivingDeathEvent (cancel: nothing happens), then drops loot through LivingDropsEvent. */
    public void die(DamageSource source) {
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        // Awards no kill score to the killer and records nothing in a combat tracker, unlike the
        // game.
        if (!isRemoved() && !dead) {
            dead = true;
            if (level() instanceof ServerLevel serverLevel) dropAllDeathLoot(serverLevel, source);
            level().broadcastEntityEvent(this, (byte) 3);
            setPose(Pose.DYING);
        }
    }

    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        captureDrops(new ArrayList<>());
        boolean recentlyHit = lastHurtByPlayerTime > 0;
        // The entity's loot table is not rolled here, unlike the game, which adds those drops to
        // the captured list too.
        dropCustomDeathLoot(level, source, recentlyHit);
        dropEquipment();
        Collection<ItemEntity> drops = captureDrops(null);
        LivingDropsEvent event = NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, recentlyHit));
        if (!event.isCanceled()) for (ItemEntity drop : drops) level().addFreshEntity(drop);
    }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {}

    protected void dropEquipment() {}

    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = new Vec3(getX(), getEyeY(), getZ());
        Vec3 to = new Vec3(other.getX(), other.getEyeY(), other.getZ());
        if (to.distanceTo(from) > 128.0) return false;
        return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    // ---- effects --------------------------------------------------------------------------

    public boolean canBeAffected(MobEffectInstance effect) { return true; }

    public boolean addEffect(MobEffectInstance effect) { return addEffect(effect, null); }

    /** Posts MobEffectEvent.Added, then stores the instance or merges into the stored one (which is kept). */
    public boolean addEffect(MobEffectInstance effect, Entity source) {
        if (!canBeAffected(effect)) return false;
        MobEffect key = effect.getEffect().value();
        MobEffectInstance old = activeEffects.get(key);
        NeoForge.EVENT_BUS.post(new MobEffectEvent.Added(this, old, effect, source));
        boolean applied = false;
        if (old == null) {
            activeEffects.put(key, effect);
            onEffectAdded(effect, source);
            applied = true;
            effect.onEffectAdded(this);
        } else if (old.update(effect)) {
            onEffectUpdated(old, true, source);
            applied = true;
        }
        effect.onEffectStarted(this);
        return applied;
    }

    protected void onEffectAdded(MobEffectInstance effect, Entity source) {
        if (!level().isClientSide) effect.getEffect().value().addAttributeModifiers(attributes, effect.getAmplifier());
    }

    protected void onEffectUpdated(MobEffectInstance effect, boolean reapply, Entity source) {
        if (reapply && !level().isClientSide) {
            MobEffect value = effect.getEffect().value();
            value.removeAttributeModifiers(attributes);
            value.addAttributeModifiers(attributes, effect.getAmplifier());
        }
    }

    protected void onEffectRemoved(MobEffectInstance effect) {
        if (!level().isClientSide) effect.getEffect().value().removeAttributeModifiers(attributes);
    }

    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect.value()); }
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect.value()); }
    public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }

    public MobEffectInstance removeEffectNoUpdate(Holder<MobEffect> effect) { return activeEffects.remove(effect.value()); }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance removed = removeEffectNoUpdate(effect);
        if (removed == null) return false;
        onEffectRemoved(removed);
        return true;
    }

    public boolean removeAllEffects() {
        if (activeEffects.isEmpty()) return false;
        for (MobEffectInstance instance : List.copyOf(activeEffects.values())) {
            activeEffects.remove(instance.getEffect().value());
            onEffectRemoved(instance);
        }
        return true;
    }

    protected void tickEffects() {
        for (Map.Entry<MobEffect, MobEffectInstance> entry : List.copyOf(activeEffects.entrySet())) {
            MobEffectInstance instance = entry.getValue();
            if (activeEffects.get(entry.getKey()) != instance) continue;
            if (!instance.tick(this, () -> onEffectUpdated(instance, true, null)) && activeEffects.get(entry.getKey()) == instance) {
                activeEffects.remove(entry.getKey());
                onEffectRemoved(instance);
            }
        }
    }

    // ---- equipment ------------------------------------------------------------------------

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack == null ? ItemStack.EMPTY : stack); }

    public static EquipmentSlot getSlotForHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND; }

    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
    public ItemStack getItemInHand(InteractionHand hand) { return getItemBySlot(getSlotForHand(hand)); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { setItemSlot(getSlotForHand(hand), stack); }

    public void onEquippedItemBroken(Item item, EquipmentSlot slot) {}

    public boolean hasInfiniteMaterials() { return false; }

    // ---- item use -------------------------------------------------------------------------

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        // No LivingEntityUseItemEvent.Start is posted, unlike NeoForge, where handlers can change
        // the duration or cancel the use.
        if (!stack.isEmpty() && !isUsingItem()) {
            useItem = stack;
            useItemRemaining = stack.getUseDuration(this);
            usingHand = hand;
            usingItem = true;
        }
    }

    public boolean isUsingItem() { return usingItem; }
    public InteractionHand getUsedItemHand() { return usingHand; }
    public ItemStack getUseItem() { return useItem; }
    public int getUseItemRemainingTicks() { return useItemRemaining; }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
        usingItem = false;
    }

    public void releaseUsingItem() {
        if (!useItem.isEmpty()) useItem.releaseUsing(level(), this, getUseItemRemainingTicks());
        stopUsingItem();
    }

    protected void completeUsingItem() {
        if (!isUsingItem()) return;
        InteractionHand hand = usingHand;
        ItemStack result = useItem.finishUsingItem(level(), this);
        if (result != useItem) setItemInHand(hand, result);
        stopUsingItem();
    }

    /** Counts the use down; a finite use (food) completes when it reaches zero. */
    protected void updatingUsingItem() {
        if (!isUsingItem()) return;
        // Checks the held stack by identity and never calls the item's per-tick use hook, unlike
        // the game, which matches by item and ticks the use each tick.
        if (getItemInHand(usingHand) != useItem) {
            stopUsingItem();
            return;
        }
        if (--useItemRemaining == 0 && !level().isClientSide) completeUsingItem();
    }

    public ItemStack eat(Level level, ItemStack food, FoodProperties foodProperties) {
        if (!level.isClientSide) {
            for (FoodProperties.PossibleEffect possible : foodProperties.effects()) {
                if (random.nextFloat() < possible.probability()) addEffect(possible.effect());
            }
        }
        if (!hasInfiniteMaterials()) food.shrink(1);
        return food;
    }

    // ---- persistence ----------------------------------------------------------------------

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Only these four values are stored, unlike the game, which also saves active effects,
        // attributes and other state.
        tag.putFloat("Health", getHealth());
        tag.putShort("HurtTime", (short) hurtTime);
        tag.putShort("DeathTime", (short) deathTime);
        tag.putFloat("AbsorptionAmount", getAbsorptionAmount());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("AbsorptionAmount")) internalSetAbsorptionAmount(tag.getFloat("AbsorptionAmount"));
        if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
        hurtTime = tag.getShort("HurtTime");
        deathTime = tag.getShort("DeathTime");
    }
}
