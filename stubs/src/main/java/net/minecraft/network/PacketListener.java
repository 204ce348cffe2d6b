// Stand-in for Minecraft 1.21.1 (net.minecraft.network.PacketListener): plain state, no game mechanics.
package net.minecraft.network;

import net.minecraft.network.protocol.PacketFlow;

public interface PacketListener {
    PacketFlow flow();
}
