// Stand-in for Minecraft 1.21.1 (net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket): plain state, no game mechanics.
package net.minecraft.network.protocol.common;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ServerboundCustomPayloadPacket(CustomPacketPayload payload) implements Packet<PacketListener> {}
