// Stand-in for Minecraft 1.21.1 (net.minecraft.util.RandomSource): plain state, no game mechanics.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /**
     * Seeds from a fresh java.util.Random, whereas vanilla builds its legacy source from a unique
     * seed made by RandomSupport.
     */
    static RandomSource create() { return new Simple(new Random().nextLong()); }

    static RandomSource create(long seed) { return new Simple(seed); }

    RandomSource fork();

    void setSeed(long seed);

    int nextInt();

    int nextInt(int bound);

    long nextLong();

    boolean nextBoolean();

    float nextFloat();

    double nextDouble();

    double nextGaussian();

    /** java.util.Random-backed source (the vanilla legacy generator uses the same LCG). */
    final class Simple implements RandomSource {
        private final Random random;

        public Simple(long seed) { this.random = new Random(seed); }

        @Override public RandomSource fork() { return new Simple(random.nextLong()); }
        @Override public void setSeed(long seed) { random.setSeed(seed); }
        @Override public int nextInt() { return random.nextInt(); }
        @Override public int nextInt(int bound) { return random.nextInt(bound); }
        @Override public long nextLong() { return random.nextLong(); }
        @Override public boolean nextBoolean() { return random.nextBoolean(); }
        @Override public float nextFloat() { return random.nextFloat(); }
        @Override public double nextDouble() { return random.nextDouble(); }
        @Override public double nextGaussian() { return random.nextGaussian(); }
    }
}
