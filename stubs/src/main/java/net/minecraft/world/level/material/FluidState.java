// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.material.FluidState): plain state, no game mechanics.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public final class FluidState {
    private final Fluid type;
    private final int amount;
    private final boolean source;

    FluidState(Fluid type, int amount, boolean source) {
        this.type = type;
        this.amount = amount;
        this.source = source;
    }

    /**
     * Each non-empty fluid has one state here, and it is always a source.
     */
    public boolean isSource() { return source; }
    public boolean isEmpty() { return type.isEmpty(); }
    public boolean is(TagKey<Fluid> tag) { return type.is(tag); }

    @Override
    public String toString() { return "FluidState{" + type + "}"; }
}
