// Stand-in for Minecraft 1.21.1 (net.minecraft.client.renderer.texture.TextureManager): a map of placeholder textures.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();

    /** Like vanilla, an unknown location gets a texture on first use (an atlas for textures/atlas/*, else a plain one). */
    public AbstractTexture getTexture(ResourceLocation path) {
        return byPath.computeIfAbsent(path, p -> p.getPath().startsWith("textures/atlas/") ? new TextureAtlas(p) : new AbstractTexture() {});
    }
}
