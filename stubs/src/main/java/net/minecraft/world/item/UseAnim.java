// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.UseAnim): plain state, no game mechanics.
package net.minecraft.world.item;

public enum UseAnim {
    NONE, EAT, BLOCK, BOW, CROSSBOW
}
