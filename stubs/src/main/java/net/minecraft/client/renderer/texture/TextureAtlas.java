// Stand-in for Minecraft 1.21.1 (net.minecraft.client.renderer.texture.TextureAtlas): no stitching; every lookup gives the missing sprite.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlas extends AbstractTexture {
    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    private final ResourceLocation location;
    private final TextureAtlasSprite missing;

    public TextureAtlas(ResourceLocation location) {
        this.location = location;
        this.missing = new TextureAtlasSprite(location, new SpriteContents(ResourceLocation.withDefaultNamespace("missingno"), 16, 16), 16, 16, 0, 0);
    }

    /** Nothing is stitched in the stand-in, so every name resolves to the missing sprite (as vanilla does for absent names). */
    public TextureAtlasSprite getSprite(ResourceLocation name) { return missing; }
}
