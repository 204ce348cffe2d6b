// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.ai.control.Control): plain state, no game mechanics.
package net.minecraft.world.entity.ai.control;

public interface Control {
    static float wrapDegrees(float value) {
        float f = value % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }
}
