// Stand-in for Minecraft 1.21.1 (net.minecraft.core.Direction): plain state, no game mechanics.
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0, Axis.Y, "down"),
    UP(0, 1, 0, Axis.Y, "up"),
    NORTH(0, 0, -1, Axis.Z, "north"),
    SOUTH(0, 0, 1, Axis.Z, "south"),
    WEST(-1, 0, 0, Axis.X, "west"),
    EAST(1, 0, 0, Axis.X, "east");

    private final int stepX, stepY, stepZ;
    private final Axis axis;
    private final String name;

    Direction(int x, int y, int z, Axis axis, String name) {
        this.stepX = x;
        this.stepY = y;
        this.stepZ = z;
        this.axis = axis;
        this.name = name;
    }

    public static Direction getNearest(double x, double y, double z) {
        Direction best = NORTH;
        // Because the start is below zero, a zero vector gives DOWN here, the first value. Vanilla
        // starts at Float.MIN_VALUE, a tiny positive number, so a zero vector keeps NORTH.
        double bestDot = -Double.MAX_VALUE;
        for (Direction d : values()) {
            double dot = x * d.stepX + y * d.stepY + z * d.stepZ;
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }

    public enum Axis {
        X, Y, Z;
    }
}
