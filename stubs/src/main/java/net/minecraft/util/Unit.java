// Stand-in for Minecraft 1.21.1 (net.minecraft.util.Unit): plain state, no game mechanics.
package net.minecraft.util;

public enum Unit {
    INSTANCE
}
