// Stand-in for GeckoLib 4 (software.bernie.geckolib.animation.AnimationController): plain state, no game mechanics.
package software.bernie.geckolib.animation;

import java.util.LinkedHashMap;
import java.util.Map;

import software.bernie.geckolib.animatable.GeoAnimatable;

/**
 * A named animation channel. Holds state only: the animation the handler last chose and the
 * triggered animation (which plays until stopped, replaced, or the controller is stopped; there is
 * no animation clock here).
 */
public class AnimationController<T extends GeoAnimatable> {
    public enum State { RUNNING, STOPPED }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }

    protected final T animatable;
    protected final String name;
    protected final AnimationStateHandler<T> stateHandler;
    protected final Map<String, RawAnimation> triggerableAnimations = new LinkedHashMap<>(0);
    protected int transitionLength;
    protected RawAnimation currentRawAnimation;
    protected RawAnimation triggeredAnimation;
    protected String triggeredAnimationName;
    protected State animationState = State.STOPPED;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> animationHandler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTickTime;
        this.stateHandler = animationHandler;
    }

    public AnimationController<T> triggerableAnim(String name, RawAnimation animation) {
        triggerableAnimations.put(name, animation);
        return this;
    }

    public String getName() { return name; }

    public boolean isPlayingTriggeredAnimation() { return triggeredAnimation != null; }

    /**
     * Makes the animation current and RUNNING at once; GeckoLib instead queues its stages and
     * enters TRANSITIONING, blending over transitionLength ticks, which this stub never reads.
     */
    public void setAnimation(RawAnimation rawAnimation) {
        if (rawAnimation == null || rawAnimation.getAnimationStages().isEmpty()) {
            stop();
            return;
        }
        currentRawAnimation = rawAnimation;
        animationState = State.RUNNING;
    }

    /**
     * Makes the triggered animation current at once; GeckoLib only records it and starts it on its
     * next processing pass.
     */
    public boolean tryTriggerAnimation(String animName) {
        RawAnimation anim = triggerableAnimations.get(animName);
        if (anim == null) return false;
        triggeredAnimation = anim;
        triggeredAnimationName = animName;
        currentRawAnimation = anim;
        animationState = State.RUNNING;
        return true;
    }

    /** Stops the triggered animation when its name matches (any when null). */
    public void stopTriggeredAnimation(String animName) {
        if (triggeredAnimation != null && (animName == null || animName.equals(triggeredAnimationName))) stopTriggeredAnimation();
    }

    public void stopTriggeredAnimation() {
        triggeredAnimation = null;
        triggeredAnimationName = null;
    }

    public void stop() {
        animationState = State.STOPPED;
        currentRawAnimation = null;
        stopTriggeredAnimation();
    }
}
