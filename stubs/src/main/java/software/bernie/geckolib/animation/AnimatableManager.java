// Stand-in for GeckoLib 4 (software.bernie.geckolib.animation.AnimatableManager): plain state, no game mechanics.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import software.bernie.geckolib.animatable.GeoAnimatable;

/** The animation controllers of one animatable instance, keyed by controller name. */
public class AnimatableManager<T extends GeoAnimatable> {
    private final Map<String, AnimationController<T>> animationControllers;

    @SuppressWarnings("unchecked")
    public AnimatableManager(GeoAnimatable animatable) {
        ControllerRegistrar registrar = new ControllerRegistrar(new ArrayList<>(2));
        animatable.registerControllers(registrar);
        Map<String, AnimationController<T>> controllers = new LinkedHashMap<>();
        for (AnimationController<? extends GeoAnimatable> controller : registrar.controllers())
            controllers.put(controller.getName(), (AnimationController<T>) controller);
        this.animationControllers = controllers;
    }

    public Map<String, AnimationController<T>> getAnimationControllers() { return animationControllers; }

    /** Triggers animName on the named controller, or on the first controller that has it when the name is null. */
    public boolean tryTriggerAnimation(String controllerName, String animName) {
        if (controllerName != null) {
            AnimationController<T> controller = animationControllers.get(controllerName);
            return controller != null && controller.tryTriggerAnimation(animName);
        }
        for (AnimationController<T> controller : animationControllers.values())
            if (controller.tryTriggerAnimation(animName)) return true;
        return false;
    }

    /** Stops the triggered animation of the named controller (all when null), if it matches animName (any when null). */
    public void stopTriggeredAnimation(String controllerName, String animName) {
        for (AnimationController<T> controller : animationControllers.values())
            if (controllerName == null || controllerName.equals(controller.getName()))
                controller.stopTriggeredAnimation(animName);
    }

    public record ControllerRegistrar(List<AnimationController<? extends GeoAnimatable>> controllers) {
        public ControllerRegistrar add(AnimationController<?> controller) {
            controllers.add(controller);
            return this;
        }
    }
}
