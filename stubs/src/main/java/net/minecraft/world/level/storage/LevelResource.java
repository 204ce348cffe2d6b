// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.storage.LevelResource): plain state, no game mechanics.
package net.minecraft.world.level.storage;

public class LevelResource {
    public static final LevelResource PLAYER_DATA_DIR = new LevelResource("playerdata");
    public static final LevelResource LOCK_FILE = new LevelResource("session.lock");
    public static final LevelResource ROOT = new LevelResource(".");

    private final String id;

    public LevelResource(String id) { this.id = id; }

    public String getId() { return id; }

    @Override
    public String toString() { return "/" + id; }
}
