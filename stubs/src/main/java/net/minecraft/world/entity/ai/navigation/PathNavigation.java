// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.ai.navigation.PathNavigation): plain state, no game mechanics.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Remembers the requested destination; no pathfinding and no movement. */
public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    protected double speedModifier;
    private Vec3 target;
    private Entity targetEntity;
    private boolean canFloat;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        this.target = new Vec3(x, y, z);
        this.targetEntity = null;
        this.speedModifier = speed;
        // Always true here; Minecraft returns false when no path is found.
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        this.target = entity.position();
        this.targetEntity = entity;
        this.speedModifier = speed;
        return true;
    }

    public void stop() {
        this.target = null;
        this.targetEntity = null;
    }

    /**
     * Only stored; Minecraft sets it on its node evaluator.
     */
    public void setCanFloat(boolean canFloat) { this.canFloat = canFloat; }
}
