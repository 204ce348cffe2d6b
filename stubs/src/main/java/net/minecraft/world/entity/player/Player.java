// Stand-in for Minecraft 1.21.1 / NeoForge 21.1 (net.minecraft.world.entity.player.Player): plain state, no game mechanics.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.CriticalHitEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Inventory, abilities, food, cooldowns, profile and permission level. Messages are no-ops here;
 * ServerPlayer overrides them. The permission level is a plain field set by the server side.
 */
public abstract class Player extends LivingEntity {
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";
    private final Inventory inventory = new Inventory(this);
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    protected FoodData foodData = new FoodData();
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns;
    private final GameProfile gameProfile;
    public FishingHook fishing;
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;
    private int permissionLevel;

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        setUUID(gameProfile.getId());
        this.gameProfile = gameProfile;
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide, this);
        this.containerMenu = inventoryMenu;
        this.cooldowns = createItemCooldowns();
        moveTo(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, yRot, 0.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1F).add(Attributes.ATTACK_SPEED)
                .add(Attributes.LUCK).add(Attributes.BLOCK_INTERACTION_RANGE, 4.5).add(Attributes.ENTITY_INTERACTION_RANGE, 3.0)
                .add(Attributes.BLOCK_BREAK_SPEED).add(Attributes.SWEEPING_DAMAGE_RATIO);
    }

    protected ItemCooldowns createItemCooldowns() { return new ItemCooldowns(); }

    public GameProfile getGameProfile() { return gameProfile; }
    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public FoodData getFoodData() { return foodData; }
    public ItemCooldowns getCooldowns() { return cooldowns; }

    @Override public Component getName() { return Component.literal(gameProfile.getName()); }
    @Override public String getScoreboardName() { return gameProfile.getName(); }

    /**
     * Minecraft leaves these two abstract for the client and server players; here creative follows
     * instabuild and spectator is always false.
     */
    public boolean isCreative() { return abilities.instabuild; }
    @Override public boolean isSpectator() { return false; }
    public boolean isLocalPlayer() { return false; }
    @Override public boolean hasInfiniteMaterials() { return isCreative(); }

    @Override protected int getPermissionLevel() { return permissionLevel; }

    public void displayClientMessage(Component message, boolean actionBar) {}

    @Override
    public void tick() {
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Pre(this));
        super.tick();
        cooldowns.tick();
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Post(this));
    }

    // ---- equipment ------------------------------------------------------------------------

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND) return inventory.getSelected();
        if (slot == EquipmentSlot.OFFHAND) return inventory.offhand.get(0);
        return slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR ? inventory.armor.get(slot.getIndex()) : ItemStack.EMPTY;
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (stack == null) stack = ItemStack.EMPTY;
        // Only stores; Minecraft also calls its equip callback with the old and new stacks.
        if (slot == EquipmentSlot.MAINHAND) inventory.items.set(inventory.selected, stack);
        else if (slot == EquipmentSlot.OFFHAND) inventory.offhand.set(0, stack);
        else if (slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR) inventory.armor.set(slot.getIndex(), stack);
    }

    // ---- combat ---------------------------------------------------------------------------

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // Minecraft checks this ability in hurt instead, and also applies the drowning, fall, fire
        // and freeze game rules here.
        return super.isInvulnerableTo(source) || abilities.invulnerable && !source.hasTag("bypasses_invulnerability");
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return false;
        if (isDeadOrDying()) return false;
        // No difficulty scaling of the amount here, which Minecraft applies before the zero check.
        return amount != 0.0F && super.hurt(source, amount);
    }

    @Override
    protected void hurtCurrentlyUsedShield(float damage) {
        if (damage < 3.0F || !isBlocking()) return;
        InteractionHand hand = getUsedItemHand();
        useItem.hurtAndBreak(1 + (int) Math.floor(damage), this, getSlotForHand(hand));
        // When the shield breaks, no sound or NeoForge item-destroyed event fires here, unlike the
        // game.
        if (useItem.isEmpty()) {
            setItemSlot(getSlotForHand(hand), ItemStack.EMPTY);
            stopUsingItem();
        }
    }

    @Override
    public boolean canBeSeenAsEnemy() { return !abilities.invulnerable && super.canBeSeenAsEnemy(); }

    /**
     * A melee hit: AttackEntityEvent (cancel stops it), CriticalHitEvent (vanilla critical = falling and
     * not on the ground), then hurt with playerAttack for ATTACK_DAMAGE times the critical multiplier.
     */
    public void attack(Entity target) {
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled()) return;
        if (!target.isAttackable() || target.skipAttackInteraction(this)) return;
        // Base damage only: no charge scaling, enchantment bonus, knockback or sweep, unlike
        // Minecraft.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        // Minecraft's critical also needs near-full charge and no climbing, blindness, riding or
        // sprinting.
        boolean vanillaCritical = fallDistance > 0.0F && !onGround() && !isInWater() && target instanceof LivingEntity;
        CriticalHitEvent critical = NeoForge.EVENT_BUS.post(new CriticalHitEvent(this, target, 1.5F, vanillaCritical));
        if (critical.isCriticalHit()) damage *= critical.getDamageMultiplier();
        if (target.hurt(damageSources().playerAttack(this), damage)) setLastHurtMob(target);
    }

    /**
     * A right click on an entity, as the game makes it: PlayerInteractEvent.EntityInteractSpecific first (cancelled with
     * a result that consumes the click, that result ends it), then EntityInteract (cancel returns its result), then the
     * entity's interact.
     */
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        PlayerInteractEvent.EntityInteractSpecific specific = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteractSpecific(this, hand, target, Vec3.ZERO));
        if (specific.isCanceled() && specific.getCancellationResult().consumesAction()) return specific.getCancellationResult();
        PlayerInteractEvent.EntityInteract event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(this, hand, target));
        if (event.isCanceled()) return event.getCancellationResult();
        // Unlike Minecraft, an unhandled click does not fall back to the held item's use on a
        // living target.
        return target.interact(this, hand);
    }

    // ---- food -----------------------------------------------------------------------------

    public boolean canEat(boolean canAlwaysEat) { return abilities.invulnerable || canAlwaysEat || foodData.needsFood(); }

    @Override
    public ItemStack eat(Level level, ItemStack food, FoodProperties foodProperties) {
        foodData.eat(foodProperties);
        return super.eat(level, food, foodProperties);
    }

    // ---- persistence ----------------------------------------------------------------------

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.put("Inventory", inventory.save(new ListTag()));
        tag.putInt("SelectedItemSlot", inventory.selected);
        tag.putInt("XpLevel", experienceLevel);
        tag.putInt("XpTotal", totalExperience);
        // Only the food level; Minecraft also saves saturation, exhaustion and the food timer,
        // plus XP progress and ender chest items.
        tag.putInt("foodLevel", foodData.getFoodLevel());
        abilities.addSaveData(tag);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inventory.load(tag.getList("Inventory", Tag.TAG_COMPOUND));
        inventory.selected = tag.getInt("SelectedItemSlot");
        experienceLevel = tag.getInt("XpLevel");
        totalExperience = tag.getInt("XpTotal");
        if (tag.contains("foodLevel")) foodData.setFoodLevel(tag.getInt("foodLevel"));
        abilities.loadSaveData(tag);
    }
}
