// Stand-in for Minecraft 1.21.1 (net.minecraft.world.phys.Vec2): plain state, no game mechanics.
package net.minecraft.world.phys;

/**
 * Unlike Minecraft's Vec2, this stub has no arithmetic such as scale or add.
 */
public class Vec2 {
    public static final Vec2 ZERO = new Vec2(0.0F, 0.0F);
    public final float x;
    public final float y;

    public Vec2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public boolean equals(Object other) { return other instanceof Vec2 v && v.x == x && v.y == y; }

    @Override
    public int hashCode() { return Float.hashCode(x) * 31 + Float.hashCode(y); }
}
