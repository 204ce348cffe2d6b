// Stand-in for Minecraft 1.21.1 (net.minecraft.client.renderer.texture.SpriteContents): the sprite's name and size only.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** Vanilla's constructor also takes the frame size, image and metadata; the stand-in keeps name and size. */
public class SpriteContents {
    private final ResourceLocation name;
    private final int width;
    private final int height;

    public SpriteContents(ResourceLocation name, int width, int height) { this.name = name; this.width = width; this.height = height; }

    public ResourceLocation name() { return name; }
    public int width() { return width; }
    public int height() { return height; }
}
