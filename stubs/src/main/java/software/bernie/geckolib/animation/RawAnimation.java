// Stand-in for GeckoLib 4 (software.bernie.geckolib.animation.RawAnimation): plain state, no game mechanics.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.List;

/** A builder-style list of animation stages to play in order. */
public final class RawAnimation {
    private final List<Stage> animationList = new ArrayList<>();

    private RawAnimation() {}

    public static RawAnimation begin() { return new RawAnimation(); }

    public RawAnimation thenPlay(String animationName) { return then(animationName, Animation.LoopType.DEFAULT); }

    public RawAnimation thenLoop(String animationName) { return then(animationName, Animation.LoopType.LOOP); }

    public RawAnimation thenPlayAndHold(String animation) { return then(animation, Animation.LoopType.HOLD_ON_LAST_FRAME); }

    public RawAnimation then(String animationName, Animation.LoopType loopType) {
        animationList.add(new Stage(animationName, loopType));
        return this;
    }

    public List<Stage> getAnimationStages() { return animationList; }

    @Override
    public boolean equals(Object obj) {
        return this == obj || obj instanceof RawAnimation other && animationList.equals(other.animationList);
    }

    @Override
    public int hashCode() { return animationList.hashCode(); }

    @Override
    public String toString() { return "RawAnimation{" + animationList + "}"; }

    /**
     * additionalTicks is always 0 here, because this stub lacks GeckoLib's thenWait, the method
     * that gives a stage wait ticks.
     */
    public record Stage(String animationName, Animation.LoopType loopType, int additionalTicks) {
        public Stage(String animationName, Animation.LoopType loopType) { this(animationName, loopType, 0); }
    }
}
