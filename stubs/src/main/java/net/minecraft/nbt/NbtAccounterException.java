// Stand-in for Minecraft 1.21.1 (net.minecraft.nbt.NbtAccounterException): plain state, no game mechanics.
package net.minecraft.nbt;

public class NbtAccounterException extends RuntimeException {
    public NbtAccounterException(String message) { super(message); }
}
