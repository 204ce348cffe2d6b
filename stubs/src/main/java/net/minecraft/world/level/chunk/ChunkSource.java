// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.chunk.ChunkSource): plain state, no game mechanics.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/** Tracks which chunk columns count as loaded; blocks live in the level's own block map. */
public class ChunkSource {
    protected final Level level;

    public ChunkSource(Level level) { this.level = level; }

    public boolean hasChunk(int x, int z) { return level.isChunkLoaded(x, z); }

    public LevelChunk getChunkNow(int x, int z) { return hasChunk(x, z) ? new LevelChunk(level, new ChunkPos(x, z)) : null; }

    public LevelChunk getChunk(int x, int z, boolean load) {
        if (load) level.loadChunk(x, z);
        return getChunkNow(x, z);
    }

    public int getLoadedChunksCount() { return level.loadedChunkCount(); }

    public Level getLevel() { return level; }
}
