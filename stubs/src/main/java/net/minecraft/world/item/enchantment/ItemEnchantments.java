// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.enchantment.ItemEnchantments): plain state, no game mechanics.
package net.minecraft.world.item.enchantment;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of(), true);

    /** NBT form: {levels:{"minecraft:sharpness":1}} (plus show_in_tooltip:0b when hidden). */
    public static final DataComponentType.TagCodec<ItemEnchantments> TAG_CODEC = new DataComponentType.TagCodec<>() {
        @Override
        public Tag encode(ItemEnchantments value, HolderLookup.Provider registries) {
            CompoundTag levels = new CompoundTag();
            for (var entry : value.enchantments.entrySet())
                levels.putInt(entry.getKey().getRegisteredName(), entry.getValue());
            CompoundTag result = new CompoundTag();
            result.put("levels", levels);
            if (!value.showInTooltip) result.putBoolean("show_in_tooltip", false);
            return result;
        }

        @Override
        public ItemEnchantments decode(Tag tag, HolderLookup.Provider registries) {
            CompoundTag compound = (CompoundTag) tag;
            CompoundTag levels = compound.getCompound("levels");
            HolderLookup.RegistryLookup<Enchantment> lookup = registries.lookupOrThrow(Registries.ENCHANTMENT);
            Map<Holder<Enchantment>, Integer> map = new LinkedHashMap<>();
            for (String id : levels.getAllKeys())
                map.put(lookup.getOrThrow(ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.parse(id))), levels.getInt(id));
            return new ItemEnchantments(map, !compound.contains("show_in_tooltip") || compound.getBoolean("show_in_tooltip"));
        }
    };

    final Map<Holder<Enchantment>, Integer> enchantments;
    final boolean showInTooltip;

    /**
     * Unlike vanilla, levels outside 0 to 255 are not rejected here, so a decoded level of 300 is
     * kept as it is.
     */
    ItemEnchantments(Map<Holder<Enchantment>, Integer> enchantments, boolean showInTooltip) {
        this.enchantments = Collections.unmodifiableMap(new LinkedHashMap<>(enchantments));
        this.showInTooltip = showInTooltip;
    }

    public int getLevel(Holder<Enchantment> enchantment) { return enchantments.getOrDefault(enchantment, 0); }

    public boolean isEmpty() { return enchantments.isEmpty(); }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof ItemEnchantments o && showInTooltip == o.showInTooltip && enchantments.equals(o.enchantments);
    }

    @Override
    public int hashCode() { return Objects.hash(enchantments, showInTooltip); }

    @Override
    public String toString() { return "ItemEnchantments{enchantments=" + enchantments + ", showInTooltip=" + showInTooltip + "}"; }

    public static class Mutable {
        private final Map<Holder<Enchantment>, Integer> enchantments;
        private final boolean showInTooltip;

        public Mutable(ItemEnchantments source) {
            this.enchantments = new LinkedHashMap<>(source.enchantments);
            this.showInTooltip = source.showInTooltip;
        }

        public void upgrade(Holder<Enchantment> enchantment, int level) {
            if (level > 0) enchantments.merge(enchantment, Math.min(level, 255), Math::max);
        }

        public ItemEnchantments toImmutable() { return new ItemEnchantments(enchantments, showInTooltip); }
    }
}
