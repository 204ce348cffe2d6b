// Stand-in for GeckoLib 4 (software.bernie.geckolib.loading.json.typeadapter.BakedAnimationsAdapter): plain state, no game mechanics.
package software.bernie.geckolib.loading.json.typeadapter;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.loading.object.BakedAnimations;

/**
 * Bakes the "animations" object of an .animation.json file. Like GeckoLib, an animation that
 * fails to bake is logged and left out. Length: animation_length (seconds) or the last keyframe
 * time, in ticks.
 */
public class BakedAnimationsAdapter implements JsonDeserializer<BakedAnimations> {
    private static final Logger LOGGER = LoggerFactory.getLogger("GeckoLib");

    @Override
    public BakedAnimations deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        JsonObject obj = json.getAsJsonObject();
        Map<String, Animation> animations = new LinkedHashMap<>(obj.size());
        for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {
            try {
                animations.put(entry.getKey(), bakeAnimation(entry.getKey(), entry.getValue().getAsJsonObject()));
            } catch (Exception ex) {
                LOGGER.error("Unable to parse animation: {} ({})", entry.getKey(), ex.toString());
            }
        }
        return new BakedAnimations(animations);
    }

    /**
     * Bakes only the name, length and loop mode; GeckoLib's baked animation also holds each bone's
     * keyframe stacks and the sound, particle and instruction keyframes, which this stub never
     * builds.
     */
    private static Animation bakeAnimation(String name, JsonObject animation) {
        double length = animation.has("animation_length") ? animation.get("animation_length").getAsDouble() * 20d : -1;
        Animation.LoopType loopType = Animation.LoopType.fromJson(animation.get("loop"));
        double last = -1;
        if (animation.has("bones")) {
            for (Map.Entry<String, JsonElement> bone : animation.getAsJsonObject("bones").entrySet()) {
                for (Map.Entry<String, JsonElement> channel : bone.getValue().getAsJsonObject().entrySet()) {
                    if (!channel.getValue().isJsonObject()) continue;
                    JsonObject keyframes = channel.getValue().getAsJsonObject();
                    if (keyframes.has("vector")) continue;
                    for (String time : keyframes.keySet()) last = Math.max(last, Double.parseDouble(time));
                }
            }
        }
        if (length == -1 && last >= 0) length = last * 20d;
        return new Animation(name, length, loopType);
    }
}
