// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.block.Block): plain state, no game mechanics.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
    private final BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        this.defaultState = new BlockState(this);
    }

    public final BlockState defaultBlockState() { return defaultState; }

    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.box(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }

    public VoxelShape getCollisionShapeFor(BlockState state, BlockGetter level, BlockPos pos) {
        return getCollisionShape(state, level, pos);
    }

    public VoxelShape getShapeFor(BlockState state, BlockGetter level, BlockPos pos) { return getShape(state, level, pos); }

    public FluidState getFluidStateFor(BlockState state) { return getFluidState(state); }

    public String getRegisteredName() { return String.valueOf(BuiltInRegistries.BLOCK.getKey(this)); }

    /**
     * Always Items.AIR in this stub, while a Minecraft block returns its own item and gives air
     * only when it has none.
     */
    @Override
    public Item asItem() { return Items.AIR; }

    @Override
    public String toString() { return "Block{" + getRegisteredName() + "}"; }
}
