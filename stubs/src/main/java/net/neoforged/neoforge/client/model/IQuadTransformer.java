// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.client.model.IQuadTransformer): block vertex layout constants.
package net.neoforged.neoforge.client.model;

import net.minecraft.client.renderer.block.model.BakedQuad;

public interface IQuadTransformer {
    /** Ints per vertex in the block format: position 3, color 1, uv0 2, uv2 (packed light) 1, normal 1. */
    int STRIDE = 8;
    int POSITION = 0;
    int COLOR = 3;
    int UV0 = 4;
    int UV2 = 6;
    int NORMAL = 7;

    void processInPlace(BakedQuad quad);
}
