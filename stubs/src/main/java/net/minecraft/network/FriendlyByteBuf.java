// Stand-in for Minecraft 1.21.1 (net.minecraft.network.FriendlyByteBuf): plain state, no game mechanics.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import io.netty.buffer.ByteBuf;

/**
 * Wraps a Netty ByteBuf with Minecraft's encodings (VarInt, UTF strings with limits, UUIDs).
 * Unlike vanilla it does not itself extend ByteBuf; the common ByteBuf reads and writes delegate.
 */
public class FriendlyByteBuf {
    protected final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }

    // ---- Minecraft encodings ----

    public int readVarInt() {
        int value = 0, size = 0;
        byte b;
        do {
            b = source.readByte();
            value |= (b & 0x7F) << size++ * 7;
            if (size > 5) throw new IllegalArgumentException("VarInt too big");
        } while ((b & 0x80) != 0);
        return value;
    }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    /** Fails when the encoded bytes exceed max*3 or the decoded string exceeds max characters. */
    public String readUtf(int maxLength) {
        int maxBytes = maxLength * 3;
        int length = readVarInt();
        // Bad lengths throw IllegalArgumentException or IndexOutOfBoundsException in this stub,
        // whereas Minecraft throws Netty's DecoderException, so a handler catching that type will
        // not see these.
        if (length > maxBytes)
            throw new IllegalArgumentException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxBytes + ")");
        if (length < 0) throw new IllegalArgumentException("The received encoded string buffer length is less than zero! Weird string!");
        if (length > source.readableBytes())
            throw new IndexOutOfBoundsException("Not enough bytes in buffer, expected " + length + ", but got " + source.readableBytes());
        String value = source.toString(source.readerIndex(), length, StandardCharsets.UTF_8);
        source.readerIndex(source.readerIndex() + length);
        if (value.length() > maxLength)
            throw new IllegalArgumentException("The received string length is longer than maximum allowed (" + value.length() + " > " + maxLength + ")");
        return value;
    }

    public FriendlyByteBuf writeUtf(String value, int maxLength) {
        // Oversized strings throw IllegalArgumentException here, where Minecraft throws Netty's
        // EncoderException.
        if (value.length() > maxLength)
            throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        int maxBytes = maxLength * 3;
        if (bytes.length > maxBytes)
            throw new IllegalArgumentException("String too big (was " + bytes.length + " bytes encoded, max " + maxBytes + ")");
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    public UUID readUUID() { return new UUID(source.readLong(), source.readLong()); }

    public FriendlyByteBuf writeUUID(UUID uuid) {
        source.writeLong(uuid.getMostSignificantBits());
        source.writeLong(uuid.getLeastSignificantBits());
        return this;
    }

    // ---- plain ByteBuf delegates ----

    public boolean release() { return source.release(); }
}
