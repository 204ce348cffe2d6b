// Stand-in for Minecraft 1.21.1 (net.minecraft.network.protocol.PacketFlow): plain state, no game mechanics.
package net.minecraft.network.protocol;

public enum PacketFlow {
    SERVERBOUND;
}
