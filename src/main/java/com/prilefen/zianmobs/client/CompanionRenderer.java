/*
 * Renders companions through GeckoLib, resolving their geometry, texture and animation files from
 * each companion's asset name under the zianmobs namespace. An emissive glow layer is added, but
 * only the kit and clank ids get a render type for it.
 */
package com.prilefen.zianmobs.client;

import com.prilefen.zianmobs.CompanionEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

public final class CompanionRenderer extends GeoEntityRenderer<CompanionEntity> {
    public CompanionRenderer(EntityRendererProvider.Context context) {
        // All three paths derive from asset(); e.g. asset foo maps to geo/foo.geo.json,
        // textures/entity/foo.png and animations/foo.animation.json.
        super(context, new GeoModel<>() {
            @Override
            public ResourceLocation getModelResource(CompanionEntity pet) {
                return ResourceLocation.fromNamespaceAndPath("zianmobs", "geo/" + pet.asset() + ".geo.json");
            }

            @Override
            public ResourceLocation getTextureResource(CompanionEntity pet) {
                return ResourceLocation.fromNamespaceAndPath("zianmobs", "textures/entity/" + pet.asset() + ".png");
            }

            @Override
            public ResourceLocation getAnimationResource(CompanionEntity pet) {
                return ResourceLocation.fromNamespaceAndPath("zianmobs",
                        "animations/" + pet.asset() + ".animation.json");
            }
        });
        // Shadow radius of 0.35 blocks.
        shadowRadius = 0.35F;
        // Only companions with a selective glow texture get the emissive layer.
        addRenderLayer(new AutoGlowingGeoLayer<>(this) {
            @Override
            protected RenderType getRenderType(CompanionEntity pet, MultiBufferSource buffers) {
                // Companions without a selective glow get null here, so the layer has no render
                // type for them; the check uses id(), not asset().
                return hasSelectiveGlow(pet.id()) ? super.getRenderType(pet, buffers) : null;
            }
        });
    }

    /**
     * Exact, case-sensitive match on the companion id; a null id throws a NullPointerException.
     */
    static boolean hasSelectiveGlow(String id) {
        return id.equals("kit") || id.equals("clank");
    }

    @Override
    public RenderType getRenderType(CompanionEntity pet, ResourceLocation texture, MultiBufferSource buffers, float partial) {
        // Cutout draws each texel fully opaque or discards it, so semi-transparent pixels in the
        // base texture are not blended.
        return RenderType.entityCutout(texture);
    }
}
