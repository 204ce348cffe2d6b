// Stand-in for Minecraft 1.21.1 (net.minecraft.util.Mth): plain state, no game mechanics.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    public static float clamp(float value, float min, float max) { return value < min ? min : Math.min(value, max); }
}
