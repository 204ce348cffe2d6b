// Stand-in for Minecraft 1.21.1 (net.minecraft.network.Connection): plain state, no game mechanics.
package net.minecraft.network;

import java.util.ArrayList;
import java.util.List;

import io.netty.channel.Channel;
import net.minecraft.network.protocol.PacketFlow;

/**
 * One side of a connection. Without a channel (for example a fake player's) sent packets are
 * dropped; with one they are written to it.
 */
public class Connection {
    private final PacketFlow receiving;
    private Channel channel;
    private PacketListener packetListener;

    public Connection(PacketFlow receiving) { this.receiving = receiving; }

    public void setListener(PacketListener listener) { this.packetListener = listener; }
}
