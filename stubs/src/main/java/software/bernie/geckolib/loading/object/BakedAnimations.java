// Stand-in for GeckoLib 4 (software.bernie.geckolib.loading.object.BakedAnimations): plain state, no game mechanics.
package software.bernie.geckolib.loading.object;

import java.util.Map;

import software.bernie.geckolib.animation.Animation;

/** The animations of one .animation.json file, by name. */
public record BakedAnimations(Map<String, Animation> animations) {
    /** The named animation, or null. */
    public Animation getAnimation(String name) { return animations.get(name); }
}
