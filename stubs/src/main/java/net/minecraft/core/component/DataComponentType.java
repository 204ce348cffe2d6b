// Stand-in for Minecraft 1.21.1 (net.minecraft.core.component.DataComponentType): plain state, no game mechanics.
package net.minecraft.core.component;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.Tag;

/**
 * A component type. Persistent types carry a TagCodec that writes the value into an item's saved
 * "components" compound; transient ones are never saved.
 */
public interface DataComponentType<T> {
    static <T> Builder<T> builder() { return new Builder<>(); }

    boolean isTransient();

    TagCodec<T> tagCodec();

    /** Encodes a value into NBT (the stand-in for the vanilla DFU codec). */
    interface TagCodec<T> {
        Tag encode(T value, HolderLookup.Provider registries);

        T decode(Tag tag, HolderLookup.Provider registries);
    }

    class Builder<T> {
        private TagCodec<T> codec;

        public Builder<T> persistent(TagCodec<T> codec) {
            this.codec = codec;
            return this;
        }

        public DataComponentType<T> build() { return new SimpleType<>(codec); }
    }

    class SimpleType<T> implements DataComponentType<T> {
        private final TagCodec<T> codec;

        SimpleType(TagCodec<T> codec) { this.codec = codec; }

        @Override public boolean isTransient() { return codec == null; }
        @Override public TagCodec<T> tagCodec() { return codec; }

        @Override
        public String toString() {
            var key = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this);
            return key == null ? "<unregistered component>" : key.toString();
        }
    }
}
