// Stand-in for Minecraft 1.21.1 (net.minecraft.core.MappedRegistry): plain state, no game mechanics.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;

/**
 * A map-backed registry: entries keep registration order and get ids from 0 upwards. The first
 * lookup (not registration) loads the vanilla content through Bootstrap.bootStrap().
 */
public class MappedRegistry<T> implements WritableRegistry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<T, Integer> toId = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() { return key; }

    @Override
    public synchronized Holder.Reference<T> register(ResourceKey<T> entryKey, T value, RegistrationInfo info) {
        // There is no frozen check, so registration never closes here; vanilla throws once the
        // registry is frozen.
        if (value == null) throw new NullPointerException("Registering null value for " + entryKey);
        if (byLocation.containsKey(entryKey.location()))
            throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry " + key.location());
        if (byValue.containsKey(value))
            throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key.location());
        Holder.Reference<T> holder = new Holder.Reference<>(entryKey, value);
        byLocation.put(entryKey.location(), holder);
        byValue.put(value, holder);
        toId.put(value, byId.size());
        byId.add(holder);
        return holder;
    }

    @Override
    public boolean isEmpty() { return byLocation.isEmpty(); }

    @Override
    public ResourceLocation getKey(T value) {
        Bootstrap.bootStrap();
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.key().location();
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        Bootstrap.bootStrap();
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
    }

    @Override
    public int getId(T value) {
        Bootstrap.bootStrap();
        return toId.getOrDefault(value, -1);
    }

    @Override
    public T byId(int id) {
        Bootstrap.bootStrap();
        return id >= 0 && id < byId.size() ? byId.get(id).value() : null;
    }

    @Override
    public T get(ResourceKey<T> entryKey) { return entryKey == null ? null : get(entryKey.location()); }

    @Override
    public T get(ResourceLocation name) {
        Bootstrap.bootStrap();
        Holder.Reference<T> holder = name == null ? null : byLocation.get(name);
        return holder == null ? null : holder.value();
    }

    @Override
    public boolean containsKey(ResourceLocation name) {
        Bootstrap.bootStrap();
        return byLocation.containsKey(name);
    }

    @Override
    public boolean containsKey(ResourceKey<T> entryKey) {
        Bootstrap.bootStrap();
        return byLocation.containsKey(entryKey.location());
    }

    @Override
    public Set<ResourceLocation> keySet() {
        Bootstrap.bootStrap();
        // This is a snapshot copy, so later registrations don't show in it; vanilla returns a live
        // unmodifiable view of its key set.
        return Collections.unmodifiableSet(new LinkedHashSet<>(byLocation.keySet()));
    }

    @Override
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Bootstrap.bootStrap();
        // This is also a snapshot rather than vanilla's live view, and it calls value() on every
        // holder.
        return byLocation.values().stream().map(h -> Map.entry(h.key(), h.value()))
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    @Override
    public Set<ResourceKey<T>> registryKeySet() {
        Bootstrap.bootStrap();
        return byLocation.values().stream().map(Holder.Reference::key).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entryKey) {
        Bootstrap.bootStrap();
        return Optional.ofNullable(byLocation.get(entryKey.location()));
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Bootstrap.bootStrap();
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder : Holder.direct(value);
    }

    @Override
    public Stream<Holder.Reference<T>> holders() {
        Bootstrap.bootStrap();
        return List.copyOf(byId).stream();
    }

    @Override
    public int size() {
        Bootstrap.bootStrap();
        return byLocation.size();
    }

    @Override
    public Iterator<T> iterator() {
        Bootstrap.bootStrap();
        return byId.stream().map(Holder.Reference::value).toList().iterator();
    }

    @Override
    public String toString() { return "Registry[" + key.location() + "]"; }
}
