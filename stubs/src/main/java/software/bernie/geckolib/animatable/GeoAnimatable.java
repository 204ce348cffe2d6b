// Stand-in for GeckoLib 4 (software.bernie.geckolib.animatable.GeoAnimatable): plain state, no game mechanics.
package software.bernie.geckolib.animatable;

import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;

/** Anything GeckoLib animates. */
public interface GeoAnimatable {
    /** Adds this animatable's animation controllers; called once when its manager is created. */
    void registerControllers(AnimatableManager.ControllerRegistrar controllers);

    AnimatableInstanceCache getAnimatableInstanceCache();

    /** The animation clock of the given object, in ticks. */
    double getTick(Object object);
}
