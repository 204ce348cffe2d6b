// Stand-in for Minecraft 1.21.1 (net.minecraft.server.level.ServerChunkCache): plain state, no game mechanics.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkSource;

public class ServerChunkCache extends ChunkSource {
    public ServerChunkCache(ServerLevel level) { super(level); }

    @Override
    public ServerLevel getLevel() { return (ServerLevel) level; }
}
