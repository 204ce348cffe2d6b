// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.ai.control.FlyingMoveControl): plain state, no game mechanics.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class FlyingMoveControl extends MoveControl {
    private final int maxTurn;
    private final boolean hoversInPlace;

    public FlyingMoveControl(Mob mob, int maxTurn, boolean hoversInPlace) {
        super(mob);
        this.maxTurn = maxTurn;
        this.hoversInPlace = hoversInPlace;
    }

    /**
     * Empty in this stub; Minecraft's version moves the mob toward its wanted position.
     */
    @Override
    public void tick() {}
}
