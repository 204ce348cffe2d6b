// Stand-in for Minecraft 1.21.1 (net.minecraft.server.level.ServerLevel): plain state, no game mechanics.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkSource;

/**
 * A server level. Players added to it are listed by players(); tick() advances the clock, keeps the
 * chunks around players and the spawn loaded and ticks every entity once.
 */
public class ServerLevel extends Level {
    private static final int PLAYER_CHUNK_RADIUS = 4;
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final java.util.Set<Long> forcedChunks = new java.util.HashSet<>();
    private int clearWeatherTime;
    private int weatherTime;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        loadSpawnChunks();
    }

    @Override
    protected ChunkSource createChunkSource() { return new ServerChunkCache(this); }

    @Override
    public ServerChunkCache getChunkSource() { return (ServerChunkCache) super.getChunkSource(); }

    @Override
    public MinecraftServer getServer() { return server; }

    @Override
    public RegistryAccess registryAccess() { return server.registryAccess(); }

    @Override
    public GameRules getGameRules() { return server.getGameRules(); }

    @Override
    public Difficulty getDifficulty() { return server.getWorldData().getDifficulty(); }

    private void loadSpawnChunks() {
        int radius = getGameRules().getInt(GameRules.RULE_SPAWN_CHUNK_RADIUS);
        BlockPos spawn = getSharedSpawnPos();
        for (int x = -radius; x <= radius; x++)
            for (int z = -radius; z <= radius; z++) loadChunk((spawn.getX() >> 4) + x, (spawn.getZ() >> 4) + z);
    }

    public void setDefaultSpawnPos(BlockPos pos, float angle) {
        setSpawn(pos.immutable(), angle);
        loadSpawnChunks();
    }

    // ---- entities and players ----

    public Entity getEntity(UUID uuid) { return lookupEntity(uuid); }

    public Iterable<Entity> getAllEntities() { return liveEntities(); }

    @Override
    public List<ServerPlayer> players() {
        players.removeIf(Entity::isRemoved);
        return players;
    }

    @Override
    protected void onEntityAdded(Entity entity) {
        if (entity instanceof ServerPlayer player && !players.contains(player)) {
            players.add(player);
            loadAround(player);
        }
    }

    public void addNewPlayer(ServerPlayer player) { addFreshEntity(player); }

    public void addDuringTeleport(Entity entity) { addFreshEntity(entity); }

    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        // The reason argument is ignored here, whereas Minecraft passes it on to remove the player
        // with that reason.
        players.remove(player);
        forgetEntity(player);
    }

    private void loadAround(Entity entity) {
        int cx = ((int) Math.floor(entity.getX())) >> 4, cz = ((int) Math.floor(entity.getZ())) >> 4;
        for (int x = -PLAYER_CHUNK_RADIUS; x <= PLAYER_CHUNK_RADIUS; x++)
            for (int z = -PLAYER_CHUNK_RADIUS; z <= PLAYER_CHUNK_RADIUS; z++) loadChunk(cx + x, cz + z);
    }

    public boolean setChunkForced(int chunkX, int chunkZ, boolean add) {
        long key = ChunkPos.asLong(chunkX, chunkZ);
        boolean changed = add ? forcedChunks.add(key) : forcedChunks.remove(key);
        if (add) loadChunk(chunkX, chunkZ);
        return changed;
    }

    /** Advances the clocks and ticks every live entity once (players included); removed ones drop out. */
    public void tick(BooleanSupplier hasTimeLeft) {
        gameTime++;
        if (getGameRules().getBoolean(GameRules.RULE_DAYLIGHT)) dayTime++;
        if (clearWeatherTime > 0) clearWeatherTime--;
        // Weather here only counts down and then clears, whereas Minecraft also starts rain and
        // thunder at random while the weather cycle rule is on.
        if (weatherTime > 0 && --weatherTime == 0) {
            raining = false;
            thundering = false;
        }
        for (ServerPlayer player : List.copyOf(players())) loadAround(player);
        for (Entity entity : liveEntities()) {
            if (!entity.isRemoved()) entity.tick();
        }
        liveEntities();
    }

    // ---- world settings ----

    public void setDayTime(long time) { dayTime = time; }

    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        this.clearWeatherTime = clearTime;
        this.weatherTime = weatherTime;
        this.raining = raining;
        this.thundering = thundering;
    }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                          double xOffset, double yOffset, double zOffset, double speed) {
        // Always returns 0 and sends nothing in this stub, unlike Minecraft, which sends the
        // particle to each nearby player and returns how many received it.
        return 0;
    }
}
