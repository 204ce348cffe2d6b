// Stand-in for GeckoLib 4 (software.bernie.geckolib.animation.PlayState): plain state, no game mechanics.
package software.bernie.geckolib.animation;

public enum PlayState {
    CONTINUE,
    STOP
}
