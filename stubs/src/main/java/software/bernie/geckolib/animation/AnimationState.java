// Stand-in for GeckoLib 4 (software.bernie.geckolib.animation.AnimationState): plain state, no game mechanics.
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animatable.GeoAnimatable;

/** What a controller's state handler sees for one frame. */
public class AnimationState<T extends GeoAnimatable> {
    private final T animatable;
    /**
     * limbSwing, limbSwingAmount and partialTick are stored, but this stub has no getters for
     * them, unlike GeckoLib's getLimbSwing, getLimbSwingAmount and getPartialTick.
     */
    private final float limbSwing;
    private final float limbSwingAmount;
    private final float partialTick;
    private final boolean isMoving;
    protected AnimationController<T> controller;

    public AnimationState(T animatable, float limbSwing, float limbSwingAmount, float partialTick, boolean isMoving) {
        this.animatable = animatable;
        this.limbSwing = limbSwing;
        this.limbSwingAmount = limbSwingAmount;
        this.partialTick = partialTick;
        this.isMoving = isMoving;
    }

    public boolean isMoving() { return isMoving; }

    public AnimationController<T> getController() { return controller; }

    public PlayState setAndContinue(RawAnimation animation) {
        getController().setAnimation(animation);
        return PlayState.CONTINUE;
    }
}
