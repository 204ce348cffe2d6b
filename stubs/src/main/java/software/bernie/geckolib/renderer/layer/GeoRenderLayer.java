// Stand-in for GeckoLib 4 (software.bernie.geckolib.renderer.layer.GeoRenderLayer): a layer bound to its renderer; draws nothing.
package software.bernie.geckolib.renderer.layer;

import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoRenderer;

/**
 * Has no render or renderForBone hook, unlike GeckoLib's layer.
 */
public abstract class GeoRenderLayer<T extends GeoAnimatable> {
    protected final GeoRenderer<T> renderer;

    public GeoRenderLayer(GeoRenderer<T> entityRendererIn) { this.renderer = entityRendererIn; }

    protected ResourceLocation getTextureResource(T animatable) { return renderer.getTextureLocation(animatable); }
}
