// Stand-in for Minecraft 1.21.1 (net.minecraft.network.codec.StreamCodec): plain state, no game mechanics.
package net.minecraft.network.codec;

public interface StreamCodec<B, V> extends StreamDecoder<B, V>, StreamEncoder<B, V> {
}
