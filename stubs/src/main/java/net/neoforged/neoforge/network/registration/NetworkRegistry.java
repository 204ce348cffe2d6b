// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.network.registration.NetworkRegistry): plain state, no game mechanics.
package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * In-process payload routing for the stand-in: handlers registered through
 * RegisterPayloadHandlersEvent are kept per direction and payload id; delivery encodes the payload
 * with its codec into a RegistryFriendlyByteBuf, decodes it again and calls the handler at once.
 * Codec and handler exceptions reach the sender.
 */
public final class NetworkRegistry {
    public enum Direction { TO_SERVER, TO_CLIENT }

    private record Registration<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler, String version) {}

    private static final Map<Direction, Map<ResourceLocation, Registration<?>>> HANDLERS = new ConcurrentHashMap<>();

    /**
     * The player whose client sends serverbound payloads (sendToServer); they come from the player
     * its connection now has. When null, the single player on the current server is used.
     */
    public static volatile ServerPlayer localPlayer;

    private NetworkRegistry() {}

    static <T extends CustomPacketPayload> void register(Direction direction, CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, String version) {
        HANDLERS.computeIfAbsent(direction, d -> new ConcurrentHashMap<>()).put(type.id(), new Registration<>(codec, handler, version));
    }

    /** Drops every registered handler (a new RegisterPayloadHandlersEvent starts from empty). */
    public static void clear() { HANDLERS.clear(); }

    /** Delivers one payload: encode, decode, then the handler. False when no handler is registered for it. */
    public static <T extends CustomPacketPayload> boolean deliver(Direction direction, T payload, ServerPlayer player) {
        return roundTrip(direction, payload, player, true);
    }

    /** Encodes and decodes the payload through its codec but calls no handler (no receiver in this JVM). */
    public static <T extends CustomPacketPayload> boolean deliverWithoutHandler(Direction direction, T payload, ServerPlayer player) {
        return roundTrip(direction, payload, player, false);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> boolean roundTrip(Direction direction, T payload, ServerPlayer player, boolean handle) {
        Registration<T> registration = (Registration<T>) HANDLERS.getOrDefault(direction, Map.of()).get(payload.type().id());
        if (registration == null) return false;
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), player.registryAccess());
        T received;
        try {
            registration.codec().encode(buf, payload);
            received = registration.codec().decode(buf);
        } finally {
            buf.release();
        }
        if (handle) registration.handler().handle(received, new Context(player));
        return true;
    }

    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            task.run();
            return CompletableFuture.completedFuture(null);
        }

        @Override
        public <T> CompletableFuture<T> enqueueWork(Supplier<T> task) {
            return CompletableFuture.completedFuture(task.get());
        }
    }
}
