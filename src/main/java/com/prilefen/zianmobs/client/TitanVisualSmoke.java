/*
 * Checks a baked gauntlet model's emissive lighting and gem geometry. It gathers the unculled
 * quads and those for every side, with a fixed seed, then requires every vertex on a quad using
 * the titan_gems sprite to carry full-bright light when active, and zero light otherwise. All
 * other quads must carry zero light. It also requires exactly 36 gem quads and at least one body
 * quad; any mismatch throws.
 */
package com.prilefen.zianmobs.client;

import java.util.ArrayList;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.neoforged.neoforge.client.model.IQuadTransformer;

final class TitanVisualSmoke {
    static void check(BakedModel model, boolean active) {
        // A new seed-0 random for each call keeps quad selection the same on every run.
        ArrayList<BakedQuad> quads = new ArrayList<>(model.getQuads(null, null, RandomSource.create(0L)));
        for (Direction side : Direction.values())
            quads.addAll(model.getQuads(null, side, RandomSource.create(0L)));
        int gems = 0;
        int body = 0;
        for (BakedQuad quad : quads) {
            boolean gem = quad.getSprite().contents().name().getPath().equals("item/titan_gems");
            for (int v = 0; v < 4; v++) {
                // Vertex data holds STRIDE ints per vertex; UV2 is the offset of the packed
                // lightmap value.
                int light = quad.getVertices()[v * IQuadTransformer.STRIDE + IQuadTransformer.UV2];
                // Active gems must carry full-bright packed light; everything else none.
                if (light != (gem && active ? 15728880 : 0))
                    throw new IllegalStateException("Gauntlet emission escaped its active gems");
            }
            if (gem) gems++; else body++;
        }
        // Gem count and body count are taken over all gathered quads, including per-side ones.
        if (gems != 36 || body == 0)
            throw new IllegalStateException("Gauntlet gem geometry changed");
    }
}
