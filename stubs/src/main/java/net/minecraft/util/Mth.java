// Stand-in for Minecraft 1.21.1 (net.minecraft.util.Mth): plain state, no game mechanics.
package net.minecraft.util;

public final class Mth {
    public static final float PI = (float) Math.PI;
    public static final float HALF_PI = (float) (Math.PI / 2);
    public static final float TWO_PI = (float) (Math.PI * 2);
    public static final float DEG_TO_RAD = (float) (Math.PI / 180);
    public static final float RAD_TO_DEG = (float) (180 / Math.PI);
    public static final float EPSILON = 1.0E-5F;
    public static final float SQRT_OF_TWO = (float) Math.sqrt(2);

    private Mth() {}

    public static float sin(float value) { return (float) Math.sin(value); }
    public static float cos(float value) { return (float) Math.cos(value); }
    public static float sqrt(float value) { return (float) Math.sqrt(value); }
    public static int floor(float value) { return (int) Math.floor(value); }
    public static int floor(double value) { return (int) Math.floor(value); }
    public static long lfloor(double value) { return (long) Math.floor(value); }
    public static int ceil(float value) { return (int) Math.ceil(value); }
    public static int ceil(double value) { return (int) Math.ceil(value); }
    public static float abs(float value) { return Math.abs(value); }
    public static int abs(int value) { return Math.abs(value); }
    public static int clamp(int value, int min, int max) { return Math.min(Math.max(value, min), max); }
    public static long clamp(long value, long min, long max) { return Math.min(Math.max(value, min), max); }
    public static float clamp(float value, float min, float max) { return value < min ? min : Math.min(value, max); }
    public static double clamp(double value, double min, double max) { return value < min ? min : Math.min(value, max); }
    public static double clampedLerp(double start, double end, double delta) { return delta < 0 ? start : delta > 1 ? end : lerp(delta, start, end); }
    public static float clampedLerp(float start, float end, float delta) { return delta < 0 ? start : delta > 1 ? end : lerp(delta, start, end); }
    public static double absMax(double x, double y) { return Math.max(Math.abs(x), Math.abs(y)); }
    public static int floorDiv(int dividend, int divisor) { return Math.floorDiv(dividend, divisor); }
    public static boolean equal(float x, float y) { return Math.abs(y - x) < EPSILON; }
    public static boolean equal(double x, double y) { return Math.abs(y - x) < EPSILON; }
    public static int positiveModulo(int x, int y) { return Math.floorMod(x, y); }
    public static float positiveModulo(float x, float y) { return (x % y + y) % y; }
    public static double positiveModulo(double x, double y) { return (x % y + y) % y; }
    public static int wrapDegrees(int angle) { int a = angle % 360; if (a >= 180) a -= 360; if (a < -180) a += 360; return a; }
    public static float wrapDegrees(float angle) { float a = angle % 360; if (a >= 180) a -= 360; if (a < -180) a += 360; return a; }
    public static double wrapDegrees(double angle) { double a = angle % 360; if (a >= 180) a -= 360; if (a < -180) a += 360; return a; }
    public static float degreesDifference(float a, float b) { return wrapDegrees(b - a); }
    public static float degreesDifferenceAbs(float a, float b) { return abs(degreesDifference(a, b)); }
    public static float rotateIfNecessary(float angle, float target, float max) {
        float d = degreesDifference(angle, target);
        float c = clamp(d, -max, max);
        return target - c;
    }
    public static float approach(float value, float limit, float step) { step = abs(step); return value < limit ? clamp(value + step, value, limit) : clamp(value - step, limit, value); }
    public static float approachDegrees(float angle, float target, float step) { return approach(angle, angle + degreesDifference(angle, target), step); }
    public static float rotLerp(float delta, float start, float end) { return start + delta * wrapDegrees(end - start); }
    public static double rotLerp(double delta, double start, double end) { return start + delta * wrapDegrees(end - start); }
    public static float lerp(float delta, float start, float end) { return start + delta * (end - start); }
    public static double lerp(double delta, double start, double end) { return start + delta * (end - start); }
    public static int lerpInt(float delta, int start, int end) { return start + floor(delta * (end - start)); }
    public static double inverseLerp(double value, double start, double end) { return (value - start) / (end - start); }
    public static float inverseLerp(float value, float start, float end) { return (value - start) / (end - start); }
    public static float frac(float value) { return value - floor(value); }
    public static double frac(double value) { return value - lfloor(value); }
    public static int sign(double value) { return value == 0 ? 0 : value > 0 ? 1 : -1; }
    public static float square(float value) { return value * value; }
    public static double square(double value) { return value * value; }
    public static int square(int value) { return value * value; }
    public static long square(long value) { return value * value; }
    public static double atan2(double y, double x) { return Math.atan2(y, x); }
    public static float invSqrt(float value) { return (float) (1 / Math.sqrt(value)); }
    public static double invSqrt(double value) { return 1 / Math.sqrt(value); }
    public static double lengthSquared(double x, double y) { return x * x + y * y; }
    public static double length(double x, double y) { return Math.sqrt(lengthSquared(x, y)); }
    public static double lengthSquared(double x, double y, double z) { return x * x + y * y + z * z; }
    public static double length(double x, double y, double z) { return Math.sqrt(lengthSquared(x, y, z)); }
    public static int nextInt(RandomSource random, int min, int max) { return min >= max ? min : random.nextInt(max - min + 1) + min; }
    public static float nextFloat(RandomSource random, float min, float max) { return min >= max ? min : random.nextFloat() * (max - min) + min; }
    public static double nextDouble(RandomSource random, double min, double max) { return min >= max ? min : random.nextDouble() * (max - min) + min; }
    public static float randomBetween(RandomSource random, float min, float max) { return random.nextFloat() * (max - min) + min; }
    public static int randomBetweenInclusive(RandomSource random, int min, int max) { return random.nextInt(max - min + 1) + min; }
    public static int roundToward(int value, int factor) { return (value + factor - 1) / factor * factor; }
    public static int smallestEncompassingPowerOfTwo(int value) { int i = value - 1; i |= i >> 1; i |= i >> 2; i |= i >> 4; i |= i >> 8; i |= i >> 16; return i + 1; }
    public static int color(float r, float g, float b) { return color(floor(r * 255), floor(g * 255), floor(b * 255)); }
    public static int color(int r, int g, int b) { return (r << 16) + (g << 8) + b; }
}
