// Stand-in for GeckoLib 4 (software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer): picks the glow-mask render type; draws nothing.
package software.bernie.geckolib.renderer.layer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoRenderer;

public class AutoGlowingGeoLayer<T extends GeoAnimatable> extends GeoRenderLayer<T> {
    public AutoGlowingGeoLayer(GeoRenderer<T> renderer) { super(renderer); }

    /**
     * The emissive type over the texture's "_glowmask" sibling (x.png -> x_glowmask.png), as GeckoLib's
     * AutoGlowingTexture does; a null result skips the layer.
     */
    protected RenderType getRenderType(T animatable, MultiBufferSource bufferSource) {
        ResourceLocation texture = getTextureResource(animatable);
        String path = texture.getPath();
        int dot = path.lastIndexOf('.');
        String glow = dot < 0 ? path + "_glowmask" : path.substring(0, dot) + "_glowmask" + path.substring(dot);
        return RenderType.eyes(ResourceLocation.fromNamespaceAndPath(texture.getNamespace(), glow));
    }
}
