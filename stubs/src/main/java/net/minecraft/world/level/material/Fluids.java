// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.material.Fluids): plain state, no game mechanics.
package net.minecraft.world.level.material;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;

public final class Fluids {
    public static final Fluid EMPTY = register("empty", new Fluid(Set.of()) {
        @Override protected boolean isEmpty() { return true; }
    });
    /**
     * Tags are given directly here, and there are no flowing variants, unlike Minecraft.
     */
    public static final FlowingFluid WATER = register("water", new FlowingFluid(Set.of(FluidTags.WATER)));
    public static final FlowingFluid LAVA = register("lava", new FlowingFluid(Set.of(FluidTags.LAVA)));

    private static <T extends Fluid> T register(String name, T fluid) {
        return Registry.register(BuiltInRegistries.FLUID, ResourceLocation.withDefaultNamespace(name), fluid);
    }

    private Fluids() {}
}
