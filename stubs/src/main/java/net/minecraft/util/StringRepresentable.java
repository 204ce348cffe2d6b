// Stand-in for Minecraft 1.21.1 (net.minecraft.util.StringRepresentable): plain state, no game mechanics.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
