// Stand-in for Minecraft 1.21.1 (net.minecraft.network.codec.StreamMemberEncoder): plain state, no game mechanics.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buffer);
}
