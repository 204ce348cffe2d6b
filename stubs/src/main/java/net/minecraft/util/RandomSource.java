// Stand-in for Minecraft 1.21.1 (net.minecraft.util.RandomSource): plain state, no game mechanics.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create() { return new Simple(new Random().nextLong()); }

    static RandomSource create(long seed) { return new Simple(seed); }

    static RandomSource createNewThreadLocalInstance() { return create(); }

    static RandomSource createThreadSafe() { return create(); }

    RandomSource fork();

    void setSeed(long seed);

    int nextInt();

    int nextInt(int bound);

    default int nextIntBetweenInclusive(int min, int max) { return nextInt(max - min + 1) + min; }

    default int nextInt(int origin, int bound) {
        if (origin >= bound) throw new IllegalArgumentException("bound - origin is non positive");
        return origin + nextInt(bound - origin);
    }

    long nextLong();

    boolean nextBoolean();

    float nextFloat();

    double nextDouble();

    double nextGaussian();

    default double triangle(double center, double maxDeviation) { return center + maxDeviation * (nextDouble() - nextDouble()); }

    default void consumeCount(int count) { for (int i = 0; i < count; i++) nextInt(); }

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
