// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.network.PacketDistributor): plain state, no game mechanics.
package net.neoforged.neoforge.network;

import java.util.List;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Sends payloads in-process (see NetworkRegistry). Serverbound payloads come from the player on
 * NetworkRegistry.localPlayer's connection, or the only player of the current server. Clientbound payloads are
 * encoded and decoded; the client handler runs only when this JVM is a client
 * (FMLEnvironment.dist == CLIENT). Fake players receive nothing.
 */
public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ServerPlayer sender = localPlayer();
        send(NetworkRegistry.Direction.TO_SERVER, sender, payload);
        for (CustomPacketPayload p : payloads) send(NetworkRegistry.Direction.TO_SERVER, sender, p);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (player instanceof FakePlayer) return;
        send(NetworkRegistry.Direction.TO_CLIENT, player, payload);
        for (CustomPacketPayload p : payloads) send(NetworkRegistry.Direction.TO_CLIENT, player, p);
    }

    private static void send(NetworkRegistry.Direction direction, ServerPlayer player, CustomPacketPayload payload) {
        if (direction == NetworkRegistry.Direction.TO_CLIENT && FMLEnvironment.dist != Dist.CLIENT) {
            // A dedicated server has no client in this JVM: the payload is only encoded/decoded.
            if (!NetworkRegistry.deliverWithoutHandler(direction, payload, player))
                throw new IllegalStateException("No " + direction + " handler registered for payload " + payload.type().id());
            return;
        }
        if (!NetworkRegistry.deliver(direction, payload, player))
            throw new IllegalStateException("No " + direction + " handler registered for payload " + payload.type().id());
    }

    private static ServerPlayer localPlayer() {
        ServerPlayer local = NetworkRegistry.localPlayer;
        // The local client's connection: after a respawn it belongs to the respawned player.
        if (local != null) return local.connection.player;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        List<ServerPlayer> players = server == null ? List.of() : server.getPlayerList().getPlayers();
        if (players.size() != 1)
            throw new IllegalStateException("sendToServer needs NetworkRegistry.localPlayer or exactly one player on the server");
        return players.get(0);
    }
}
