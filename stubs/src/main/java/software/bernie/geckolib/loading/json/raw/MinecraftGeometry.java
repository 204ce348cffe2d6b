// Stand-in for GeckoLib 4 (software.bernie.geckolib.loading.json.raw.MinecraftGeometry): plain state, no game mechanics.
package software.bernie.geckolib.loading.json.raw;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

/** One geometry entry: its identifier (from "description") and its bones' names and parents. */
public record MinecraftGeometry(String identifier, Bone[] bones) {
    /**
     * Only bone names and parents are kept; GeckoLib's bones also carry cubes, pivots and the rest
     * of the bone data.
     */
    public record Bone(String name, String parent) {}

    public static JsonDeserializer<MinecraftGeometry> deserializer() throws JsonParseException {
        return (json, type, context) -> {
            JsonObject obj = json.getAsJsonObject();
            JsonObject description = obj.has("description") ? obj.getAsJsonObject("description") : new JsonObject();
            String identifier = description.has("identifier") ? description.get("identifier").getAsString() : null;
            JsonArray array = obj.has("bones") ? obj.getAsJsonArray("bones") : new JsonArray(0);
            Bone[] bones = new Bone[array.size()];
            for (int i = 0; i < bones.length; i++) {
                JsonObject bone = array.get(i).getAsJsonObject();
                bones[i] = new Bone(bone.get("name").getAsString(), bone.has("parent") ? bone.get("parent").getAsString() : null);
            }
            return new MinecraftGeometry(identifier, bones);
        };
    }
}
