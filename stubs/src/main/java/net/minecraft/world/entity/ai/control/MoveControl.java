// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.ai.control.MoveControl): plain state, no game mechanics.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

/** Holds the wanted position and operation; tick() does nothing (no movement in the stand-in). */
public class MoveControl implements Control {
    protected final Mob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected double speedModifier;
    protected MoveControl.Operation operation = MoveControl.Operation.WAIT;

    public MoveControl(Mob mob) { this.mob = mob; }

    public void setWantedPosition(double x, double y, double z, double speed) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.speedModifier = speed;
        if (operation != MoveControl.Operation.JUMPING) operation = MoveControl.Operation.MOVE_TO;
    }

    public void tick() {}

    protected float rotlerp(float sourceAngle, float targetAngle, float maximumChange) {
        float f = Control.wrapDegrees(targetAngle - sourceAngle);
        if (f > maximumChange) f = maximumChange;
        if (f < -maximumChange) f = -maximumChange;
        float f1 = sourceAngle + f;
        if (f1 < 0.0F) f1 += 360.0F;
        else if (f1 > 360.0F) f1 -= 360.0F;
        return f1;
    }

    /**
     * Minecraft's enum also has STRAFE, set by its strafe method; this stub has neither.
     */
    public enum Operation {
        WAIT,
        MOVE_TO,
        JUMPING
    }
}
