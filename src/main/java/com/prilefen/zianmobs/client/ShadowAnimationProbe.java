/*
 * Records, for each catalog material, the set of distinct hashes of its block-atlas sprite region
 * across repeated samples, then checks those sets. sample() reads the bound atlas back from the
 * GPU and adds one hash per material to the shared static frames map. verify() requires ids ending
 * in "1a" to have shown at least two different images and every other id exactly one. For an
 * animated id to pass, sample() must run at least twice at moments when the atlas holds different
 * frames, and always before verify().
 */
package com.prilefen.zianmobs.client;

import com.prilefen.zianmobs.CompanionUpgrades;
import com.mojang.blaze3d.platform.NativeImage;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.opengl.GL11;

final class ShadowAnimationProbe {
    /**
     * Keyed by material id, holding distinct 16x16 region hashes; entries accumulate across calls
     * and are never cleared.
     */
    private static final Map<String, Set<Integer>> frames = new LinkedHashMap<>();

    static void sample() {
        Minecraft mc = Minecraft.getInstance();
        mc.getTextureManager().getTexture(TextureAtlas.LOCATION_BLOCKS).bind();
        int width = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_WIDTH);
        int height = GL11.glGetTexLevelParameteri(GL11.GL_TEXTURE_2D, 0, GL11.GL_TEXTURE_HEIGHT);
        // Reads mip level 0 of the atlas bound just above into CPU memory; try-with-resources
        // frees the native buffer.
        try (NativeImage pixels = new NativeImage(width, height, false)) {
            pixels.downloadTexture(0, false);
            for (CompanionUpgrades.Material m : CompanionUpgrades.CATALOG) {
                TextureAtlasSprite sprite = mc.getTextureAtlas(TextureAtlas.LOCATION_BLOCKS)
                        .apply(ResourceLocation.fromNamespaceAndPath("zianmobs", "item/" + m.id()));
                // Converts normalized sprite UVs to atlas pixels, e.g. u0 0.25 on a 1024-wide
                // atlas gives x 256.
                int x = Math.round(sprite.getU0() * width);
                int y = Math.round(sprite.getV0() * height);
                // Polynomial hash over only the top-left 16x16 pixels from the sprite origin, so
                // changes outside that square are not seen.
                int hash = 1;
                for (int dy = 0; dy < 16; dy++)
                    for (int dx = 0; dx < 16; dx++)
                        hash = 31 * hash + pixels.getPixelRGBA(x + dx, y + dy);
                frames.computeIfAbsent(m.id(), k -> new HashSet<>()).add(hash);
            }
        }
    }

    static void verify() {
        for (CompanionUpgrades.Material m : CompanionUpgrades.CATALOG) {
            int count = frames.getOrDefault(m.id(), Set.of()).size();
            // A material never sampled counts 0 and fails either rule.
            if (m.id().endsWith("1a") ? count < 2 : count != 1)
                throw new IllegalStateException(
                        "Atlas animation/static upload mismatch: " + m.id() + " unique frames=" + count);
        }
    }
}
