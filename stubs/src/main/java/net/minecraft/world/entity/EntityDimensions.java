// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.EntityDimensions): plain state, no game mechanics.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;

/**
 * Vanilla also stores entity attachment points; this record has none.
 */
public record EntityDimensions(float width, float height, float eyeHeight, boolean fixed) {
    public static EntityDimensions scalable(float width, float height) { return new EntityDimensions(width, height, height * 0.85F, false); }

    public EntityDimensions withEyeHeight(float eyeHeight) { return new EntityDimensions(width, height, eyeHeight, fixed); }

    public AABB makeBoundingBox(double x, double y, double z) {
        double half = width / 2.0F;
        return new AABB(x - half, y, z - half, x + half, y + height, z + half);
    }
}
