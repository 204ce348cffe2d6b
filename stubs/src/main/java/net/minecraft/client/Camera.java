// Stand-in for Minecraft 1.21.1 (net.minecraft.client.Camera): a position and rotation holder.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;

    public Vec3 getPosition() { return position; }
    public float getXRot() { return xRot; }
    public float getYRot() { return yRot; }
    protected void setPosition(Vec3 position) { this.position = position; }
    protected void setRotation(float yRot, float xRot) { this.yRot = yRot; this.xRot = xRot; }
}
