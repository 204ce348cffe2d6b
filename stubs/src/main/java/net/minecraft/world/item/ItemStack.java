// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.ItemStack): plain state, no game mechanics.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An item, a count and a component patch over the item's default components. Saved as
 * {id:"ns:path",count:N,components:{...}} (only patched components are written).
 */
public final class ItemStack {
    private static final Logger LOGGER = LoggerFactory.getLogger(ItemStack.class);
    public static final ItemStack EMPTY = new ItemStack((Void) null);

    private final Item item;
    private int count;
    private int popTime;
    private final Map<DataComponentType<?>, Optional<?>> patch = new LinkedHashMap<>();

    private ItemStack(Void unused) {
        this.item = null;
    }

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    // ---- item and count ----

    public boolean isEmpty() { return this == EMPTY || item == null || item == Items.AIR || count <= 0; }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    public Holder<Item> getItemHolder() { return getItem().builtInRegistryHolder(); }

    public boolean is(Item other) { return getItem() == other; }

    public boolean is(TagKey<Item> tag) { return getItemHolder().is(tag); }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) { this.count = count; }

    public void grow(int amount) { setCount(getCount() + amount); }

    public void shrink(int amount) { grow(-amount); }

    public ItemStack split(int amount) {
        int n = Math.min(amount, getCount());
        ItemStack result = copyWithCount(n);
        shrink(n);
        return result;
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.patch.putAll(patch);
        copy.popTime = popTime;
        return copy;
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    // ---- components ----

    private DataComponentMap prototype() { return item == null ? DataComponentMap.EMPTY : item.components(); }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        Optional<?> patched = patch.get(type);
        if (patched != null) return (T) patched.orElse(null);
        return prototype().get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
        T value = get(type);
        return value != null ? value : defaultValue;
    }

    public boolean has(DataComponentType<?> type) { return get(type) != null; }

    /** Sets a component; a value equal to the item default clears the patch entry. Returns the previous value. */
    public <T> T set(DataComponentType<? super T> type, T value) {
        @SuppressWarnings("unchecked")
        T previous = (T) get(type);
        if (value == null) clearComponent(type);
        else if (Objects.equals(value, prototype().get(type))) patch.remove(type);
        else patch.put(type, Optional.of(value));
        return previous;
    }

    public <T> T remove(DataComponentType<? extends T> type) {
        T previous = get(type);
        clearComponent(type);
        return previous;
    }

    private void clearComponent(DataComponentType<?> type) {
        if (prototype().has(type)) patch.put(type, Optional.empty());
        else patch.remove(type);
    }

    // ---- stacking and comparison ----

    public int getMaxStackSize() { return getOrDefault(DataComponents.MAX_STACK_SIZE, 1); }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        if (a.isEmpty() && b.isEmpty()) return true;
        return a.patch.equals(b.patch);
    }

    // ---- damage ----

    public boolean isDamageableItem() {
        // This stub ignores the UNBREAKABLE component, so an unbreakable stack still takes damage;
        // Minecraft returns false for such a stack.
        return has(DataComponents.MAX_DAMAGE) && has(DataComponents.DAMAGE);
    }

    public int getDamageValue() { return Math.max(0, Math.min(getOrDefault(DataComponents.DAMAGE, 0), getMaxDamage())); }

    public void setDamageValue(int damage) { set(DataComponents.DAMAGE, Math.max(0, Math.min(damage, getMaxDamage()))); }

    public int getMaxDamage() { return getOrDefault(DataComponents.MAX_DAMAGE, 0); }

    /** Adds damage; a stack that reaches its maximum breaks (shrinks by one). Creative players take none. */
    public void hurtAndBreak(int amount, ServerLevel level, LivingEntity entity, Consumer<Item> onBreak) {
        if (!isDamageableItem() || amount <= 0) return;
        if (entity != null && entity.hasInfiniteMaterials()) return;
        // This stub applies no Unbreaking, so the full amount lands, and it fires no
        // durability-changed trigger; Minecraft first passes the amount through
        // EnchantmentHelper.processDurabilityChange.
        int damage = getDamageValue() + amount;
        setDamageValue(damage);
        if (damage >= getMaxDamage()) {
            Item broken = getItem();
            shrink(1);
            setDamageValue(0);
            onBreak.accept(broken);
        }
    }

    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        if (entity.level() instanceof ServerLevel serverLevel)
            hurtAndBreak(amount, serverLevel, entity, item -> entity.onEquippedItemBroken(item, slot));
    }

    // ---- enchantments ----

    public ItemEnchantments getEnchantments() { return getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY); }

    public void enchant(Holder<Enchantment> enchantment, int level) {
        EnchantmentHelper.updateEnchantments(this, mutable -> mutable.upgrade(enchantment, level));
    }

    public int getEnchantmentLevel(Holder<Enchantment> enchantment) { return getItem().getEnchantmentLevel(this, enchantment); }

    public boolean supportsEnchantment(Holder<Enchantment> enchantment) { return getItem().supportsEnchantment(this, enchantment); }

    // ---- names and tooltips ----

    /** The custom name, else the ITEM_NAME component, else the item's translated name. */
    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        if (custom != null) return custom;
        Component itemName = get(DataComponents.ITEM_NAME);
        return itemName != null ? itemName : getItem().getName(this);
    }

    /** The RARITY component, one step up (to rare at least, epic at most) when the stack is enchanted. */
    public Rarity getRarity() {
        Rarity rarity = getOrDefault(DataComponents.RARITY, Rarity.COMMON);
        if (getEnchantments().isEmpty()) return rarity;
        return switch (rarity) { case COMMON, UNCOMMON -> Rarity.RARE; case RARE -> Rarity.EPIC; default -> rarity; };
    }

    /** The name line in the rarity's colour, then the item's own lines and the lore. */
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        // This stub does not italicise a custom name, unlike Minecraft.
        lines.add(Component.empty().append(getHoverName()).withStyle(getRarity().color()));
        getItem().appendHoverText(this, context, lines, flag);
        // This stub builds only the name, item and lore lines; Minecraft also adds enchantment,
        // attribute-modifier and unbreakable lines and, with advanced tooltips, durability and
        // item-id lines.
        ItemLore lore = get(DataComponents.LORE);
        if (lore != null) lines.addAll(lore.styledLines());
        // NeoForge: the finished list goes through ItemTooltipEvent.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.ItemTooltipEvent(this, player, lines, flag, context));
        return lines;
    }

    // ---- use (delegated to the item) ----

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) { return getItem().use(level, player, hand); }

    public ItemStack finishUsingItem(Level level, LivingEntity entity) { return getItem().finishUsingItem(this, level, entity); }

    public void releaseUsing(Level level, LivingEntity entity, int timeLeft) { getItem().releaseUsing(this, level, entity, timeLeft); }

    public int getUseDuration(LivingEntity entity) { return getItem().getUseDuration(this, entity); }

    public EquipmentSlot getEquipmentSlot() { return getItem().getEquipmentSlot(this); }

    // ---- NBT ----

    /** Saves {id,count,components}; an empty stack cannot be saved. */
    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(getItem()).toString());
        tag.putInt("count", getCount());
        CompoundTag components = new CompoundTag();
        for (var entry : patch.entrySet()) writeComponent(components, entry.getKey(), entry.getValue(), registries);
        if (!components.isEmpty()) tag.put("components", components);
        return tag;
    }

    @SuppressWarnings("unchecked")
    private static <T> void writeComponent(CompoundTag out, DataComponentType<T> type, Optional<?> value, HolderLookup.Provider registries) {
        ResourceLocation key = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
        if (key == null || type.isTransient()) return;
        if (value.isEmpty()) out.put("!" + key, new CompoundTag());
        else out.put(key.toString(), type.tagCodec().encode((T) value.get(), registries));
    }

    /** Reads a saved stack; an unknown item, bad count or unreadable component gives Optional.empty(). */
    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        try {
            CompoundTag compound = (CompoundTag) tag;
            ResourceLocation id = ResourceLocation.tryParse(compound.getString("id"));
            if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) throw new IllegalArgumentException("Unknown item id: " + compound.getString("id"));
            Item item = BuiltInRegistries.ITEM.get(id);
            if (item == Items.AIR) throw new IllegalArgumentException("Item must not be minecraft:air");
            int count = compound.contains("count") ? compound.getInt("count") : 1;
            if (count < 1 || count > 99) throw new IllegalArgumentException("Value must be within range [1;99]: " + count);
            ItemStack stack = new ItemStack(item, count);
            CompoundTag components = compound.getCompound("components");
            for (String key : components.getAllKeys()) {
                boolean removal = key.startsWith("!");
                ResourceLocation typeId = ResourceLocation.parse(removal ? key.substring(1) : key);
                DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(typeId);
                if (type == null || type.isTransient()) throw new IllegalArgumentException("Unknown or transient component: " + typeId);
                if (removal) stack.remove(type);
                else readComponent(stack, type, components.get(key), registries);
            }
            return Optional.of(stack);
        } catch (RuntimeException e) {
            LOGGER.error("Tried to load invalid item: '{}'", e.getMessage());
            return Optional.empty();
        }
    }

    private static <T> void readComponent(ItemStack stack, DataComponentType<T> type, Tag tag, HolderLookup.Provider registries) {
        stack.set(type, type.tagCodec().decode(tag, registries));
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }

    @Override
    public String toString() { return getCount() + " " + getItem(); }
}
