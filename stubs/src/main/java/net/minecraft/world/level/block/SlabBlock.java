// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.block.SlabBlock): plain state, no game mechanics.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Always the bottom half: y from 0 to 0.5. */
public class SlabBlock extends Block {
    protected static final VoxelShape BOTTOM_AABB = Block.box(0, 0, 0, 16, 8, 16);

    public SlabBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos) { return BOTTOM_AABB; }
}
