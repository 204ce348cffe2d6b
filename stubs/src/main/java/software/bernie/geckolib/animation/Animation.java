// Stand-in for GeckoLib 4 (software.bernie.geckolib.animation.Animation): plain state, no game mechanics.
package software.bernie.geckolib.animation;

import com.google.gson.JsonElement;

/** A baked animation: its name, length in ticks (-1 when unknown) and loop mode. */
public record Animation(String name, double length, LoopType loopType) {
    public enum LoopType {
        DEFAULT,
        PLAY_ONCE,
        HOLD_ON_LAST_FRAME,
        LOOP;

        /** Reads the "loop" value of an animation: true/false or "hold_on_last_frame"/"loop". */
        public static LoopType fromJson(JsonElement json) {
            if (json == null || !json.isJsonPrimitive()) return PLAY_ONCE;
            if (json.getAsJsonPrimitive().isBoolean()) return json.getAsBoolean() ? LOOP : PLAY_ONCE;
            return fromString(json.getAsString());
        }

        public static LoopType fromString(String name) {
            return switch (name) {
                case "loop", "true" -> LOOP;
                case "hold_on_last_frame" -> HOLD_ON_LAST_FRAME;
                case "default" -> DEFAULT;
                default -> PLAY_ONCE;
            };
        }
    }
}
