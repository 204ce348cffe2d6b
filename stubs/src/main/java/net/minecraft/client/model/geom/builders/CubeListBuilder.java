// Stand-in for Minecraft 1.21.1 (net.minecraft.client.model.geom.builders.CubeListBuilder): cube geometry is not kept.
package net.minecraft.client.model.geom.builders;

public class CubeListBuilder {
    public static CubeListBuilder create() { return new CubeListBuilder(); }
}
