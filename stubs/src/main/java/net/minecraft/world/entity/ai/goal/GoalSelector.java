// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.ai.goal.GoalSelector): plain state, no game mechanics.
package net.minecraft.world.entity.ai.goal;

import java.util.LinkedHashSet;
import java.util.Set;

/** Stores goals by priority; tick() stops those that cannot continue, starts those that can be used and ticks the running ones (no flag arbitration). */
public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();

    public GoalSelector() {}

    public void addGoal(int priority, Goal goal) { availableGoals.add(new WrappedGoal(priority, goal)); }

    public void tick() {
        for (WrappedGoal goal : availableGoals) if (goal.isRunning() && !goal.canContinueToUse()) goal.stop();
        for (WrappedGoal goal : availableGoals) if (!goal.isRunning() && goal.canUse()) goal.start();
        for (WrappedGoal goal : availableGoals) if (goal.isRunning()) goal.tick();
    }
}
