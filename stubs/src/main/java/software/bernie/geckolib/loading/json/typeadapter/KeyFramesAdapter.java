// Stand-in for GeckoLib 4 (software.bernie.geckolib.loading.json.typeadapter.KeyFramesAdapter): plain state, no game mechanics.
package software.bernie.geckolib.loading.json.typeadapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import software.bernie.geckolib.loading.json.raw.MinecraftGeometry;
import software.bernie.geckolib.loading.json.raw.Model;
import software.bernie.geckolib.loading.object.BakedAnimations;

/** Holds GeckoLib's resource Gson (geometry files and baked animations). */
public final class KeyFramesAdapter {
    public static final Gson GEO_GSON = new GsonBuilder()
            .registerTypeAdapter(Model.class, Model.deserializer())
            .registerTypeAdapter(MinecraftGeometry.class, MinecraftGeometry.deserializer())
            .registerTypeAdapter(BakedAnimations.class, new BakedAnimationsAdapter())
            .create();

    private KeyFramesAdapter() {}
}
