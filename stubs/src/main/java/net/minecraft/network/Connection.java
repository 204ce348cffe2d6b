// Stand-in for Minecraft 1.21.1 (net.minecraft.network.Connection): plain state, no game mechanics.
package net.minecraft.network;

import java.util.ArrayList;
import java.util.List;

import io.netty.channel.Channel;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;

/**
 * One side of a connection. Without a channel (for example a fake player's) sent packets are
 * dropped; with one they are written to it.
 */
public class Connection {
    private final PacketFlow receiving;
    private Channel channel;
    private PacketListener packetListener;
    private boolean disconnected;

    public Connection(PacketFlow receiving) { this.receiving = receiving; }

    public PacketFlow getReceiving() { return receiving; }

    public PacketFlow getSending() { return receiving.getOpposite(); }

    public Channel channel() { return channel; }

    public void setListener(PacketListener listener) { this.packetListener = listener; }

    public PacketListener getPacketListener() { return packetListener; }

    public boolean isConnected() { return channel != null && channel.isOpen() && !disconnected; }

    public boolean isMemoryConnection() { return false; }

    public void send(Packet<?> packet) {
        if (channel != null && channel.isOpen()) channel.writeAndFlush(packet);
    }

    public void disconnect(net.minecraft.network.chat.Component reason) {
        disconnected = true;
        if (channel != null && channel.isOpen()) channel.close();
    }
}
