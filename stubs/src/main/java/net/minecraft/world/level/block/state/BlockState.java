// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.block.state.BlockState): plain state, no game mechanics.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

/** One state per block (block properties such as slab halves are not modelled). */
public class BlockState {
    private final Block owner;

    public BlockState(Block owner) { this.owner = owner; }

    public Block getBlock() { return owner; }

    public boolean isAir() { return owner.properties().isAir; }

    public FluidState getFluidState() { return owner.getFluidStateFor(this); }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return owner.getCollisionShapeFor(this, level, pos); }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) { return owner.getShapeFor(this, level, pos); }

    /**
     * Only collision and non-air count here, while Minecraft uses the state's solid flag and also
     * excludes cobwebs and bamboo saplings.
     */
    public boolean blocksMotion() { return owner.properties().hasCollision && !isAir(); }

    @Override
    public String toString() { return "Block{" + owner.getRegisteredName() + "}"; }
}
