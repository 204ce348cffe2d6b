// Stand-in for GeckoLib 4 (software.bernie.geckolib.loading.json.raw.Model): plain state, no game mechanics.
package software.bernie.geckolib.loading.json.raw;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

/** A Bedrock .geo.json file: its format version and the "minecraft:geometry" entries. */
public record Model(String formatVersion, MinecraftGeometry[] minecraftGeometry) {
    public static JsonDeserializer<Model> deserializer() throws JsonParseException {
        return (json, type, context) -> {
            JsonObject obj = json.getAsJsonObject();
            // The version stays raw text here; GeckoLib parses it into its own format-version
            // enum.
            String formatVersion = obj.has("format_version") ? obj.get("format_version").getAsString() : null;
            JsonArray array = obj.has("minecraft:geometry") ? obj.getAsJsonArray("minecraft:geometry") : new JsonArray(0);
            MinecraftGeometry[] geometry = new MinecraftGeometry[array.size()];
            for (int i = 0; i < geometry.length; i++) geometry[i] = context.deserialize(array.get(i), MinecraftGeometry.class);
            return new Model(formatVersion, geometry);
        };
    }
}
