// Stand-in for Minecraft 1.21.1 (net.minecraft.server.network.ServerCommonPacketListenerImpl): plain state, no game mechanics.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.MinecraftServer;

public abstract class ServerCommonPacketListenerImpl implements PacketListener {
    protected final MinecraftServer server;
    protected final Connection connection;
    private final int latency;

    public ServerCommonPacketListenerImpl(MinecraftServer server, Connection connection, CommonListenerCookie cookie) {
        this.server = server;
        this.connection = connection;
        this.latency = cookie.latency();
        // Unlike Minecraft, where the constructor leaves this to the caller, this stub attaches
        // the listener to the connection itself.
        connection.setListener(this);
    }

    @Override
    public PacketFlow flow() { return PacketFlow.SERVERBOUND; }

    public Connection getConnection() { return connection; }
}
