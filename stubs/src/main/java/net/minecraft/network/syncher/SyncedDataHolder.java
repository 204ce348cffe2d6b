// Stand-in for Minecraft 1.21.1 (net.minecraft.network.syncher.SyncedDataHolder): plain state, no game mechanics.
package net.minecraft.network.syncher;

public interface SyncedDataHolder {
    default void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {}
}
