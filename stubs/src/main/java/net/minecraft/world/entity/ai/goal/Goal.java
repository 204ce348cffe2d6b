// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.ai.goal.Goal): plain state, no game mechanics.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

/**
 * Goal whose start, stop and tick do nothing and whose canContinueToUse repeats canUse.
 */
public abstract class Goal {
    private final EnumSet<Goal.Flag> flags = EnumSet.noneOf(Goal.Flag.class);

    public abstract boolean canUse();

    public boolean canContinueToUse() { return canUse(); }
    public void start() {}
    public void stop() {}
    public void tick() {}

    public void setFlags(EnumSet<Goal.Flag> flagSet) {
        flags.clear();
        flags.addAll(flagSet);
    }

    @Override
    public String toString() { return getClass().getSimpleName(); }

    public enum Flag {
        MOVE,
        LOOK,
        JUMP,
        TARGET
    }
}
