// Stand-in for GeckoLib 4 (software.bernie.geckolib.renderer.GeoRenderer): what render layers see of their renderer.
package software.bernie.geckolib.renderer;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public interface GeoRenderer<T extends GeoAnimatable> {
    GeoModel<T> getGeoModel();

    T getAnimatable();

    /**
     * Abstract here; GeckoLib defaults it to the model's texture resource.
     */
    ResourceLocation getTextureLocation(T animatable);

    List<GeoRenderLayer<T>> getRenderLayers();
}
