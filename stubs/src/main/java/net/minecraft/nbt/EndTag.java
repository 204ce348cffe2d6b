// Stand-in for Minecraft 1.21.1 (net.minecraft.nbt.EndTag): plain state, no game mechanics.
package net.minecraft.nbt;

import java.io.DataOutput;

public class EndTag implements Tag {
    public static final EndTag INSTANCE = new EndTag();

    private EndTag() {}

    @Override public void write(DataOutput output) {}
    @Override public byte getId() { return TAG_END; }
    @Override public EndTag copy() { return this; }
    @Override public int sizeInBytes() { return OBJECT_HEADER; }
    @Override public String toString() { return "END"; }
}
