// Stand-in for Minecraft 1.21.1 (net.minecraft.client.resources.model.ModelManager): no models are baked; lookups give the missing model.
package net.minecraft.client.resources.model;

import java.util.List;

public class ModelManager {
    private final BakedModel missingModel = (state, direction, random) -> List.of();

    /** Nothing is baked in the stand-in, so every location resolves to the missing model (vanilla's fallback). */
    public BakedModel getModel(ModelResourceLocation location) { return missingModel; }
    public BakedModel getMissingModel() { return missingModel; }
}
