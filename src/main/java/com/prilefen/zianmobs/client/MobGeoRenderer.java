/*
 * Builds a GeckoLib entity renderer around an anonymous model. The model's lookups for model,
 * texture and animation each call the asset function for the mob being drawn. One renderer class
 * can therefore serve several entity types and per-mob variants.
 */
package com.prilefen.zianmobs.client;

import java.util.function.Function;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * GeckoLib renderer for the Cursed Ones, the Oni Brute and the Snowbone. Asset "x" gives
 * geo/x.geo.json, animations/x.animation.json and textures/entity/x.png.
 */
public final class MobGeoRenderer<T extends Entity & GeoAnimatable> extends GeoEntityRenderer<T> {
    public MobGeoRenderer(EntityRendererProvider.Context context, Function<T, String> asset) {
        super(context, new GeoModel<>() {
            // All three resources live in the zianmobs namespace; asset "snowbone" gives
            // zianmobs:geo/snowbone.geo.json.
            @Override public ResourceLocation getModelResource(T mob) { return ResourceLocation.fromNamespaceAndPath("zianmobs", "geo/" + asset.apply(mob) + ".geo.json"); }
            @Override public ResourceLocation getTextureResource(T mob) { return ResourceLocation.fromNamespaceAndPath("zianmobs", "textures/entity/" + asset.apply(mob) + ".png"); }
            @Override public ResourceLocation getAnimationResource(T mob) { return ResourceLocation.fromNamespaceAndPath("zianmobs", "animations/" + asset.apply(mob) + ".animation.json"); }
        });
        // Radius in blocks of the round shadow under the mob.
        shadowRadius = 0.5F;
    }
}
