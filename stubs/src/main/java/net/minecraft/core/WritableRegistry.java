// Stand-in for Minecraft 1.21.1 (net.minecraft.core.WritableRegistry): plain state, no game mechanics.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface WritableRegistry<T> extends Registry<T> {
    /** Adds the entry; a key that is already present fails with IllegalStateException. */
    Holder.Reference<T> register(ResourceKey<T> key, T value, RegistrationInfo info);

    boolean isEmpty();
}
