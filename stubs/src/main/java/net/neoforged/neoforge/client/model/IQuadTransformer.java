// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.client.model.IQuadTransformer): block vertex layout constants.
package net.neoforged.neoforge.client.model;

public interface IQuadTransformer {
    /** Ints per vertex in the block format: position 3, color 1, uv0 2, uv2 (packed light) 1, normal 1. */
    int STRIDE = 8;
    int UV2 = 6;
}
