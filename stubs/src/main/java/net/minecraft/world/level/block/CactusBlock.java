// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.block.CactusBlock): plain state, no game mechanics.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

public class CactusBlock extends Block {
    protected static final VoxelShape COLLISION_SHAPE = Block.box(1, 0, 1, 15, 15, 15);

    public CactusBlock(BlockBehaviour.Properties properties) { super(properties); }

    /**
     * This box also serves as getShape in this stub, while Minecraft's cactus outline is a
     * separate full-height box.
     */
    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos) { return COLLISION_SHAPE; }
}
