// Stand-in for Minecraft 1.21.1 (net.minecraft.core.component.DataComponentMap): plain state, no game mechanics.
package net.minecraft.core.component;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Unlike the game's interface, this one is not Iterable over typed components, so callers read
 * entries through keySet and get.
 */
public interface DataComponentMap {
    DataComponentMap EMPTY = new Builder.SimpleMap(Map.of());

    <T> T get(DataComponentType<? extends T> type);

    Set<DataComponentType<?>> keySet();

    default boolean has(DataComponentType<?> type) { return get(type) != null; }

    default <T> T getOrDefault(DataComponentType<? extends T> type, T defaultValue) {
        T value = get(type);
        return value != null ? value : defaultValue;
    }

    static Builder builder() { return new Builder(); }

    class Builder {
        private final Map<DataComponentType<?>, Object> map = new LinkedHashMap<>();

        public <T> Builder set(DataComponentType<T> type, T value) {
            if (value == null) map.remove(type);
            else map.put(type, value);
            return this;
        }

        public Builder addAll(DataComponentMap other) {
            for (DataComponentType<?> type : other.keySet()) map.put(type, other.get(type));
            return this;
        }

        public DataComponentMap build() { return new SimpleMap(new LinkedHashMap<>(map)); }

        record SimpleMap(Map<DataComponentType<?>, Object> map) implements DataComponentMap {
            @Override
            @SuppressWarnings("unchecked")
            public <T> T get(DataComponentType<? extends T> type) { return (T) map.get(type); }

            @Override
            public Set<DataComponentType<?>> keySet() { return Collections.unmodifiableSet(map.keySet()); }

            @Override
            public String toString() { return map.toString(); }
        }
    }
}
