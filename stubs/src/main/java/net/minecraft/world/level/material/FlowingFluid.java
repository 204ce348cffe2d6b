// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.material.FlowingFluid): plain state, no game mechanics.
package net.minecraft.world.level.material;

import java.util.Set;

import net.minecraft.tags.TagKey;

/** Fluids never flow in the stand-in; only the still source state exists. */
public class FlowingFluid extends Fluid {
    public FlowingFluid(Set<TagKey<Fluid>> tags) { super(tags); }

    public FluidState getSource(boolean falling) { return defaultFluidState(); }
}
