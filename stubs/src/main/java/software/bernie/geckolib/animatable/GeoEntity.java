// Stand-in for GeckoLib 4 (software.bernie.geckolib.animatable.GeoEntity): plain state, no game mechanics.
package software.bernie.geckolib.animatable;

import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.animation.AnimatableManager;

/**
 * A GeckoLib-animated entity. GeckoLib syncs server triggers to tracking clients; this stand-in
 * records them on the entity's own manager on either side (state only).
 */
public interface GeoEntity extends GeoAnimatable {
    /** Triggers a triggerable animation; a null controller name searches every controller. */
    default void triggerAnim(String controllerName, String animName) {
        manager().tryTriggerAnimation(controllerName, animName);
    }

    /** Stops a triggered animation; null names match any controller / any animation. */
    default void stopTriggeredAnim(String controllerName, String animName) {
        manager().stopTriggeredAnimation(controllerName, animName);
    }

    @Override
    default double getTick(Object entity) { return ((Entity) entity).tickCount; }

    private AnimatableManager<GeoAnimatable> manager() {
        return getAnimatableInstanceCache().getManagerForId(((Entity) this).getId());
    }
}
