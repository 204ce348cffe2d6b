// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.PathfinderMob): plain state, no game mechanics.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class PathfinderMob extends Mob {
    protected PathfinderMob(EntityType<? extends PathfinderMob> entityType, Level level) {
        super(entityType, level);
    }
}
