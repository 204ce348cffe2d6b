// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.ai.goal.FloatGoal): plain state, no game mechanics.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;

public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Goal.Flag.JUMP));
        mob.getNavigation().setCanFloat(true);
    }

    /**
     * Fixed false in this stub; Minecraft's goal is usable while the mob is in water or lava.
     */
    @Override
    public boolean canUse() { return false; }
}
