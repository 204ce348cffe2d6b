// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.network.handling.IPayloadContext): plain state, no game mechanics.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.world.entity.player.Player;

/** What a payload handler gets: the player of the receiving side and the main-thread executor. */
public interface IPayloadContext {
    /**
     * On the server: the sender. On the client: the client's player (this in-process stand-in has
     * no client player, so it is the receiving server player).
     */
    Player player();

    /** Runs the task on the main thread; here the caller already is on it, so it runs at once. */
    CompletableFuture<Void> enqueueWork(Runnable task);

    <T> CompletableFuture<T> enqueueWork(Supplier<T> task);
}
