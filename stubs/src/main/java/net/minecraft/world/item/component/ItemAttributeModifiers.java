// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.component.ItemAttributeModifiers): plain state, no game mechanics.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public record ItemAttributeModifiers(List<Entry> modifiers, boolean showInTooltip) {
    public static final ItemAttributeModifiers EMPTY = new ItemAttributeModifiers(List.of(), true);

    /** NBT form: {modifiers:[{type,id,amount,operation,slot}],show_in_tooltip}. */
    public static final DataComponentType.TagCodec<ItemAttributeModifiers> TAG_CODEC = new DataComponentType.TagCodec<>() {
        @Override
        public Tag encode(ItemAttributeModifiers value, HolderLookup.Provider registries) {
            ListTag list = new ListTag();
            for (Entry entry : value.modifiers()) {
                CompoundTag tag = new CompoundTag();
                tag.putString("type", entry.attribute().unwrapKey().map(k -> k.location().toString())
                        .orElseGet(() -> String.valueOf(BuiltInRegistries.ATTRIBUTE.getKey(entry.attribute().value()))));
                tag.putString("id", entry.modifier().id().toString());
                tag.putDouble("amount", entry.modifier().amount());
                tag.putString("operation", entry.modifier().operation().getSerializedName());
                tag.putString("slot", entry.slot().getSerializedName());
                list.add(tag);
            }
            CompoundTag result = new CompoundTag();
            result.put("modifiers", list);
            if (!value.showInTooltip()) result.putBoolean("show_in_tooltip", false);
            return result;
        }

        @Override
        public ItemAttributeModifiers decode(Tag tag, HolderLookup.Provider registries) {
            // This stub accepts only the compound form and fails on the cast otherwise, whereas
            // the game's codec also reads a bare list of modifiers and treats show_in_tooltip as
            // true.
            CompoundTag compound = (CompoundTag) tag;
            List<Entry> entries = new ArrayList<>();
            ListTag list = compound.getList("modifiers", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.getCompound(i);
                Holder<Attribute> attribute = BuiltInRegistries.ATTRIBUTE.getHolder(ResourceLocation.parse(entry.getString("type")))
                        .orElseThrow(() -> new IllegalArgumentException("Unknown attribute " + entry.getString("type")));
                AttributeModifier.Operation operation = AttributeModifier.Operation.valueOf(entry.getString("operation").toUpperCase(Locale.ROOT));
                EquipmentSlotGroup slot = entry.contains("slot") ? EquipmentSlotGroup.valueOf(entry.getString("slot").toUpperCase(Locale.ROOT)) : EquipmentSlotGroup.ANY;
                entries.add(new Entry(attribute, new AttributeModifier(ResourceLocation.parse(entry.getString("id")), entry.getDouble("amount"), operation), slot));
            }
            return new ItemAttributeModifiers(entries, !compound.contains("show_in_tooltip") || compound.getBoolean("show_in_tooltip"));
        }
    };

    public ItemAttributeModifiers {
        modifiers = List.copyOf(modifiers);
    }

    public static Builder builder() { return new Builder(); }

    public static class Builder {
        private final List<Entry> entries = new ArrayList<>();

        public Builder add(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
            entries.add(new Entry(attribute, modifier, slot));
            return this;
        }

        public ItemAttributeModifiers build() { return new ItemAttributeModifiers(entries, true); }
    }

    public record Entry(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
    }
}
