// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.AgeableMob): plain state, no game mechanics.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class AgeableMob extends PathfinderMob {
    protected AgeableMob(EntityType<? extends AgeableMob> entityType, Level level) {
        super(entityType, level);
    }
}
