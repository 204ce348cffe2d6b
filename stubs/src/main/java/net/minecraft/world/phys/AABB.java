// Stand-in for Minecraft 1.21.1 (net.minecraft.world.phys.AABB): plain state, no game mechanics.
package net.minecraft.world.phys;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** Axis-aligned box. intersects is strict, so boxes that only share a face do not intersect. */
public class AABB {
    private static final double EPSILON = 1.0E-7;
    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.minX = Math.min(x1, x2);
        this.minY = Math.min(y1, y2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxY = Math.max(y1, y2);
        this.maxZ = Math.max(z1, z2);
    }

    public AABB(Vec3 start, Vec3 end) { this(start.x, start.y, start.z, end.x, end.y, end.z); }

    public AABB inflate(double x, double y, double z) {
        return new AABB(minX - x, minY - y, minZ - z, maxX + x, maxY + y, maxZ + z);
    }

    public AABB inflate(double amount) { return inflate(amount, amount, amount); }

    public AABB move(double x, double y, double z) {
        return new AABB(minX + x, minY + y, minZ + z, maxX + x, maxY + y, maxZ + z);
    }

    public AABB move(BlockPos pos) { return move(pos.getX(), pos.getY(), pos.getZ()); }

    public AABB move(Vec3 v) { return move(v.x, v.y, v.z); }

    public AABB expandTowards(Vec3 v) {
        return new AABB(minX + Math.min(0, v.x), minY + Math.min(0, v.y), minZ + Math.min(0, v.z), maxX + Math.max(0, v.x), maxY + Math.max(0, v.y), maxZ + Math.max(0, v.z));
    }

    public boolean intersects(AABB o) { return intersects(o.minX, o.minY, o.minZ, o.maxX, o.maxY, o.maxZ); }

    public boolean intersects(double x1, double y1, double z1, double x2, double y2, double z2) {
        return minX < x2 && maxX > x1 && minY < y2 && maxY > y1 && minZ < z2 && maxZ > z1;
    }

    public boolean contains(Vec3 v) { return contains(v.x, v.y, v.z); }

    public boolean contains(double x, double y, double z) {
        return x >= minX && x < maxX && y >= minY && y < maxY && z >= minZ && z < maxZ;
    }

    public Vec3 getCenter() { return new Vec3((minX + maxX) / 2, (minY + maxY) / 2, (minZ + maxZ) / 2); }

    /** Where the segment from start to end first enters the box (or start itself when inside). */
    public Optional<Vec3> clip(Vec3 start, Vec3 end) {
        Hit hit = clipHit(start, end);
        return hit == null ? Optional.empty() : Optional.of(hit.location);
    }

    /** Nearest hit of the segment against the boxes (already in world space), or null. */
    public static BlockHitResult clip(Iterable<AABB> boxes, Vec3 start, Vec3 end, BlockPos pos) {
        Hit best = null;
        for (AABB box : boxes) {
            Hit hit = box.move(pos).clipHit(start, end);
            if (hit != null && (best == null || hit.fraction < best.fraction)) best = hit;
        }
        return best == null ? null : new BlockHitResult(best.location, best.face, pos, false);
    }

    record Hit(Vec3 location, Direction face, double fraction) {}

    Hit clipHit(Vec3 start, Vec3 end) {
        double dx = end.x - start.x, dy = end.y - start.y, dz = end.z - start.z;
        // A start point inside the box counts as a hit here, while Minecraft's clip finds no entry
        // face and returns empty.
        if (contains(start)) return new Hit(start, Direction.getNearest(-dx, -dy, -dz), 0);
        double tMin = 0, tMax = 1;
        Direction face = null;
        double[] mins = {minX, minY, minZ}, maxs = {maxX, maxY, maxZ}, s = {start.x, start.y, start.z}, d = {dx, dy, dz};
        Direction[] low = {Direction.WEST, Direction.DOWN, Direction.NORTH}, high = {Direction.EAST, Direction.UP, Direction.SOUTH};
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < EPSILON) {
                if (s[i] < mins[i] || s[i] > maxs[i]) return null;
                continue;
            }
            double t1 = (mins[i] - s[i]) / d[i], t2 = (maxs[i] - s[i]) / d[i];
            Direction f1 = low[i], f2 = high[i];
            if (t1 > t2) {
                double t = t1; t1 = t2; t2 = t;
                Direction f = f1; f1 = f2; f2 = f;
            }
            if (t1 > tMin) {
                tMin = t1;
                face = f1;
            }
            tMax = Math.min(tMax, t2);
            if (tMin > tMax) return null;
        }
        if (face == null) return null;
        return new Hit(new Vec3(start.x + dx * tMin, start.y + dy * tMin, start.z + dz * tMin), face, tMin);
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof AABB o && Double.compare(o.minX, minX) == 0 && Double.compare(o.minY, minY) == 0
                && Double.compare(o.minZ, minZ) == 0 && Double.compare(o.maxX, maxX) == 0 && Double.compare(o.maxY, maxY) == 0
                && Double.compare(o.maxZ, maxZ) == 0;
    }

    @Override
    public int hashCode() {
        int h = Double.hashCode(minX);
        h = 31 * h + Double.hashCode(minY);
        h = 31 * h + Double.hashCode(minZ);
        h = 31 * h + Double.hashCode(maxX);
        h = 31 * h + Double.hashCode(maxY);
        return 31 * h + Double.hashCode(maxZ);
    }

    @Override
    public String toString() { return "AABB[" + minX + ", " + minY + ", " + minZ + "] -> [" + maxX + ", " + maxY + ", " + maxZ + "]"; }
}
