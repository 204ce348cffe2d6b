// Stand-in for Minecraft 1.21.1 (net.minecraft.nbt.ByteTag): plain state, no game mechanics.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ByteTag extends NumericTag {
    public static final ByteTag ZERO = new ByteTag((byte) 0);
    public static final ByteTag ONE = new ByteTag((byte) 1);

    private final byte data;

    ByteTag(byte data) { this.data = data; }

    /**
     * Only 0 and 1 are shared instances; any other value gets a new object, whereas the game
     * caches all 256 byte values, so identity checks can differ.
     */
    public static ByteTag valueOf(byte data) { return data == 0 ? ZERO : data == 1 ? ONE : new ByteTag(data); }
    public static ByteTag valueOf(boolean data) { return data ? ONE : ZERO; }

    @Override public void write(DataOutput output) throws IOException { output.writeByte(data); }
    @Override public byte getId() { return TAG_BYTE; }
    @Override public ByteTag copy() { return this; }
    @Override public int sizeInBytes() { return 9; }
    @Override public String toString() { return data + "b"; }
    @Override public boolean equals(Object o) { return this == o || o instanceof ByteTag t && data == t.data; }
    @Override public int hashCode() { return data; }

    @Override public long getAsLong() { return data; }
    @Override public int getAsInt() { return data; }
    @Override public short getAsShort() { return data; }
    @Override public byte getAsByte() { return data; }
    @Override public double getAsDouble() { return data; }
    @Override public float getAsFloat() { return data; }
    @Override public Number getAsNumber() { return data; }
}
