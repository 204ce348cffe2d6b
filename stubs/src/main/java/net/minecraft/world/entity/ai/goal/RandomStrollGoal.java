// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.ai.goal.RandomStrollGoal): plain state, no game mechanics.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.PathfinderMob;

public class RandomStrollGoal extends Goal {
    protected final PathfinderMob mob;
    protected final double speedModifier;
    protected int interval;

    public RandomStrollGoal(PathfinderMob mob, double speedModifier) { this(mob, speedModifier, 120); }

    public RandomStrollGoal(PathfinderMob mob, double speedModifier, int interval) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.interval = interval;
        setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    /**
     * Always false here; Minecraft's periodically picks a random spot to walk to.
     */
    @Override
    public boolean canUse() { return false; }
}
