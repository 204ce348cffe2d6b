// Stand-in for Minecraft 1.21.1 (net.minecraft.core.component.DataComponents): plain state, no game mechanics.
package net.minecraft.core.component;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Unit;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ChargedProjectiles;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class DataComponents {
    /**
     * Reads and writes any int with no range check, so a stored max_stack_size of 0 or 200, or a
     * negative damage, decodes here; the game's codecs for these types limit max_stack_size to
     * 1..99, max_damage to positive values and damage and repair_cost to non-negative values, and
     * reject anything else.
     */
    private static final DataComponentType.TagCodec<Integer> INT = new DataComponentType.TagCodec<>() {
        @Override public Tag encode(Integer value, HolderLookup.Provider registries) { return IntTag.valueOf(value); }
        @Override public Integer decode(Tag tag, HolderLookup.Provider registries) { return ((NumericTag) tag).getAsInt(); }
    };
    private static final DataComponentType.TagCodec<Boolean> BOOL = new DataComponentType.TagCodec<>() {
        @Override public Tag encode(Boolean value, HolderLookup.Provider registries) { return ByteTag.valueOf(value); }
        @Override public Boolean decode(Tag tag, HolderLookup.Provider registries) { return ((NumericTag) tag).getAsByte() != 0; }
    };
    /** Text is stored as a JSON string, as in vanilla item NBT. */
    private static final DataComponentType.TagCodec<Component> TEXT = new DataComponentType.TagCodec<>() {
        @Override public Tag encode(Component value, HolderLookup.Provider registries) {
            return StringTag.valueOf(Component.Serializer.toJson(value, registries));
        }
        @Override public Component decode(Tag tag, HolderLookup.Provider registries) {
            return Component.Serializer.fromJson(tag.getAsString(), registries);
        }
    };
    private static final DataComponentType.TagCodec<ItemLore> LORE_CODEC = new DataComponentType.TagCodec<>() {
        @Override public Tag encode(ItemLore value, HolderLookup.Provider registries) {
            ListTag list = new ListTag();
            for (Component line : value.lines()) list.add(TEXT.encode(line, registries));
            return list;
        }
        @Override public ItemLore decode(Tag tag, HolderLookup.Provider registries) {
            List<Component> lines = new ArrayList<>();
            for (Tag line : (ListTag) tag) lines.add(TEXT.decode(line, registries));
            return new ItemLore(lines);
        }
    };
    private static final DataComponentType.TagCodec<Rarity> RARITY_CODEC = new DataComponentType.TagCodec<>() {
        @Override public Tag encode(Rarity value, HolderLookup.Provider registries) { return StringTag.valueOf(value.getSerializedName()); }
        @Override public Rarity decode(Tag tag, HolderLookup.Provider registries) {
            // A name that matches no constant throws IllegalArgumentException from valueOf, where
            // the game's codec reports a decode error instead.
            return Rarity.valueOf(tag.getAsString().toUpperCase(Locale.ROOT));
        }
    };
    private static final DataComponentType.TagCodec<Unit> UNIT = new DataComponentType.TagCodec<>() {
        @Override public Tag encode(Unit value, HolderLookup.Provider registries) { return new CompoundTag(); }
        @Override public Unit decode(Tag tag, HolderLookup.Provider registries) { return Unit.INSTANCE; }
    };

    public static final DataComponentType<Integer> MAX_STACK_SIZE = register("max_stack_size", INT);
    public static final DataComponentType<Integer> MAX_DAMAGE = register("max_damage", INT);
    public static final DataComponentType<Integer> DAMAGE = register("damage", INT);
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name", TEXT);
    public static final DataComponentType<Component> ITEM_NAME = register("item_name", TEXT);
    public static final DataComponentType<ItemLore> LORE = register("lore", LORE_CODEC);
    public static final DataComponentType<ChargedProjectiles> CHARGED_PROJECTILES = register("charged_projectiles", new DataComponentType.TagCodec<>() {
        @Override public Tag encode(ChargedProjectiles value, HolderLookup.Provider registries) { ListTag list = new ListTag(); for (ItemStack stack : value.items()) list.add(stack.save(registries)); return list; }
        @Override public ChargedProjectiles decode(Tag tag, HolderLookup.Provider registries) { List<ItemStack> items = new ArrayList<>(); for (Tag stack : (ListTag) tag) items.add(ItemStack.parseOptional(registries, (CompoundTag) stack)); return new ChargedProjectiles(items); }
    });
    public static final DataComponentType<Rarity> RARITY = register("rarity", RARITY_CODEC);
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register("enchantments", ItemEnchantments.TAG_CODEC);
    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS =
            register("attribute_modifiers", ItemAttributeModifiers.TAG_CODEC);
    public static final DataComponentType<Integer> REPAIR_COST = register("repair_cost", INT);
    public static final DataComponentType<Boolean> ENCHANTMENT_GLINT_OVERRIDE = register("enchantment_glint_override", BOOL);
    /**
     * Registered with no codec, so this type is transient and food is never saved, unlike the
     * game, where food is persistent.
     */
    public static final DataComponentType<FoodProperties> FOOD = register("food", null);
    public static final DataComponentType<Unit> FIRE_RESISTANT = register("fire_resistant", UNIT);
    /**
     * Tool has no codec here either, so it is transient and dropped on save, while the game stores
     * it.
     */
    public static final DataComponentType<Tool> TOOL = register("tool", null);
    public static final DataComponentType<ItemEnchantments> STORED_ENCHANTMENTS =
            register("stored_enchantments", ItemEnchantments.TAG_CODEC);

    /** Components every item starts with (vanilla's COMMON_ITEM_COMPONENTS). */
    public static final DataComponentMap COMMON_ITEM_COMPONENTS = DataComponentMap.builder()
            .set(MAX_STACK_SIZE, 64)
            .set(LORE, ItemLore.EMPTY)
            .set(ENCHANTMENTS, ItemEnchantments.EMPTY)
            .set(REPAIR_COST, 0)
            .set(ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY)
            .set(RARITY, Rarity.COMMON)
            .build();

    private static <T> DataComponentType<T> register(String name, DataComponentType.TagCodec<T> codec) {
        DataComponentType<T> type = DataComponentType.<T>builder().persistent(codec).build();
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.withDefaultNamespace(name), type);
    }

    private DataComponents() {}
}
