// Stand-in for Minecraft 1.21.1 (net.minecraft.core.particles.ParticleOptions): plain state, no game mechanics.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
