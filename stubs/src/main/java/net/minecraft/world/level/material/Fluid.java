// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.material.Fluid): plain state, no game mechanics.
package net.minecraft.world.level.material;

import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;

public abstract class Fluid {
    private final FluidState defaultFluidState;
    private final Set<TagKey<Fluid>> tags;

    protected Fluid(Set<TagKey<Fluid>> tags) {
        this.tags = tags;
        this.defaultFluidState = new FluidState(this, isEmpty() ? 0 : 8, !isEmpty());
    }

    public final FluidState defaultFluidState() { return defaultFluidState; }

    /**
     * Tags are fixed at construction here, while Minecraft reads fluid tags from its registry.
     */
    public boolean is(TagKey<Fluid> tag) { return tags.contains(tag); }

    protected boolean isEmpty() { return false; }

    @Override
    public String toString() { return "Fluid{" + BuiltInRegistries.FLUID.getKey(this) + "}"; }
}
