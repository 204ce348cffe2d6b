// Stand-in for Minecraft 1.21.1 (net.minecraft.client.resources.model.ModelResourceLocation): id + variant.
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

public record ModelResourceLocation(ResourceLocation id, String variant) {
    public static final String INVENTORY_VARIANT = "inventory";

    public static ModelResourceLocation inventory(ResourceLocation location) { return new ModelResourceLocation(location, INVENTORY_VARIANT); }

    @Override public String toString() { return id + "#" + variant; }
}
