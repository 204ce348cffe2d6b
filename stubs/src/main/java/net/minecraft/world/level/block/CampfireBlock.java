// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.block.CampfireBlock): plain state, no game mechanics.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Only collision uses this 7-pixel box here, while Minecraft's campfire sets it as the outline
 * shape, which collision then follows.
 */
public class CampfireBlock extends Block {
    protected static final VoxelShape SHAPE = Block.box(0, 0, 0, 16, 7, 16);

    public CampfireBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos) { return SHAPE; }
}
