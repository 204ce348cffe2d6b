// Stand-in for Minecraft 1.21.1 (net.minecraft.world.phys.shapes.VoxelShape): plain state, no game mechanics.
package net.minecraft.world.phys.shapes;

import java.util.List;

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

    public VoxelShape move(double x, double y, double z) {
        return new VoxelShape(boxes.stream().map(box -> box.move(x, y, z)).toList());
    }

    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        return boxes.isEmpty() ? null : AABB.clip(boxes, from, to, pos);
    }

    @Override
    public String toString() { return "VoxelShape" + boxes; }
}
