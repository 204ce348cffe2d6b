// Stand-in for Minecraft 1.21.1 (net.minecraft.world.phys.shapes.VoxelShape): plain state, no game mechanics.
package net.minecraft.world.phys.shapes;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** A shape as a list of boxes (block-local or world space, depending on where it came from). */
public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    public boolean isEmpty() { return boxes.isEmpty(); }

    public List<AABB> toAabbs() { return boxes; }

    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB result = boxes.getFirst();
        for (AABB box : boxes) result = result.minmax(box);
        return result;
    }

    public double min(net.minecraft.core.Direction.Axis axis) { return boxes.isEmpty() ? Double.POSITIVE_INFINITY : bounds().min(axis); }

    public double max(net.minecraft.core.Direction.Axis axis) { return boxes.isEmpty() ? Double.NEGATIVE_INFINITY : bounds().max(axis); }

    public VoxelShape move(double x, double y, double z) {
        return new VoxelShape(boxes.stream().map(box -> box.move(x, y, z)).toList());
    }

    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        return boxes.isEmpty() ? null : AABB.clip(boxes, from, to, pos);
    }

    public Optional<Vec3> closestPointTo(Vec3 point) {
        if (boxes.isEmpty()) return Optional.empty();
        Vec3 best = null;
        for (AABB b : boxes) {
            Vec3 p = new Vec3(Math.max(b.minX, Math.min(point.x, b.maxX)), Math.max(b.minY, Math.min(point.y, b.maxY)), Math.max(b.minZ, Math.min(point.z, b.maxZ)));
            if (best == null || p.distanceToSqr(point) < best.distanceToSqr(point)) best = p;
        }
        return Optional.of(best);
    }

    @Override
    public String toString() { return "VoxelShape" + boxes; }
}
