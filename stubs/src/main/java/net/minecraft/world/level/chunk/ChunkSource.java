// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.chunk.ChunkSource): plain state, no game mechanics.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;

/** Tracks which chunk columns count as loaded; blocks live in the level's own block map. */
public class ChunkSource {
    protected final Level level;

    public ChunkSource(Level level) { this.level = level; }

    public boolean hasChunk(int x, int z) { return level.isChunkLoaded(x, z); }

    public Level getLevel() { return level; }
}
