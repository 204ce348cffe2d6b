// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.monster.Enemy): plain state, no game mechanics.
package net.minecraft.world.entity.monster;

public interface Enemy {
    int XP_REWARD_MEDIUM = 5;
}
