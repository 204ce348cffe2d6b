// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.chunk.LevelChunk): plain state, no game mechanics.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/** A view of one 16x16 column of its level's block map. */
public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }
}
