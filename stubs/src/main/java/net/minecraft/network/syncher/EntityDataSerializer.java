// Stand-in for Minecraft 1.21.1 (net.minecraft.network.syncher.EntityDataSerializer): plain state, no game mechanics.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    default EntityDataAccessor<T> createAccessor(int id) { return new EntityDataAccessor<>(id, this); }
}
