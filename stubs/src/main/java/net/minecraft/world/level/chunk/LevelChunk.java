// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.chunk.LevelChunk): plain state, no game mechanics.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

/** A view of one 16x16 column of its level's block map. */
public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public ChunkPos getPos() { return pos; }
    public Level getLevel() { return level; }
    public BlockState getBlockState(BlockPos p) { return level.getBlockState(p); }
    public FluidState getFluidState(BlockPos p) { return level.getFluidState(p); }
    public boolean isEmpty() { return false; }
}
