// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.MoverType): plain state, no game mechanics.
package net.minecraft.world.entity;

public enum MoverType {
    SELF
}
