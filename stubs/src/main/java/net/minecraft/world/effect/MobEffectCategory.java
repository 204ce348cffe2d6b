// Stand-in for Minecraft 1.21.1 (net.minecraft.world.effect.MobEffectCategory): plain state, no game mechanics.
package net.minecraft.world.effect;

public enum MobEffectCategory {
    BENEFICIAL,
    HARMFUL
}
