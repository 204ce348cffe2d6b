// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.animal.Animal): plain state, no game mechanics.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Animal that never despawns for being far from players.
 */
public abstract class Animal extends AgeableMob {
    protected Animal(EntityType<? extends Animal> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) { return false; }
}
