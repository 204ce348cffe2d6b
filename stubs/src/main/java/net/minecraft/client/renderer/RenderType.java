// Stand-in for Minecraft 1.21.1 (net.minecraft.client.renderer.RenderType): a named render type (+ texture), value equality.
package net.minecraft.client.renderer;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private final String name;
    private final ResourceLocation texture;

    protected RenderType(String name, ResourceLocation texture) { this.name = name; this.texture = texture; }

    /**
     * Each call builds a new instance, where vanilla caches one per texture; compare with equals,
     * not ==.
     */
    public static RenderType entityCutout(ResourceLocation location) { return new RenderType("entity_cutout", location); }
    public static RenderType entityCutoutNoCull(ResourceLocation location) { return new RenderType("entity_cutout_no_cull", location); }
    public static RenderType entityTranslucent(ResourceLocation location) { return new RenderType("entity_translucent", location); }
    public static RenderType eyes(ResourceLocation location) { return new RenderType("eyes", location); }
    public static RenderType lines() { return new RenderType("lines", null); }

    @Override public boolean equals(Object o) {
        return o instanceof RenderType other && name.equals(other.name) && Objects.equals(texture, other.texture);
    }
    @Override public int hashCode() { return Objects.hash(name, texture); }
    @Override public String toString() { return name + (texture == null ? "" : "[" + texture + "]"); }
}
