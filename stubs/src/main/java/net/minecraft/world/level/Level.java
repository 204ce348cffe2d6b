// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.Level): plain state, no game mechanics.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * A level: entities by UUID, a sparse block map (unset positions are air), a set of loaded chunk
 * columns, a world border and the clock. Fluids do not flow and nothing grows or burns.
 */
public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Set<Long> loadedChunks = new HashSet<>();
    private final WorldBorder worldBorder = new WorldBorder();
    /**
     * Each level owns its rules, so a change in one dimension stays there, unlike vanilla, where
     * levels share the server's rules.
     */
    private final GameRules gameRules = new GameRules();
    private final ChunkSource chunkSource;
    private DamageSources damageSources;
    protected long gameTime;
    protected long dayTime;
    protected boolean raining;
    protected boolean thundering;
    private BlockPos spawnPos = new BlockPos(0, 64, 0);
    private float spawnAngle;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.chunkSource = createChunkSource();
    }

    protected ChunkSource createChunkSource() { return new ChunkSource(this); }

    public boolean isClientSide() { return isClientSide; }

    public ResourceKey<Level> dimension() { return dimension; }

    public abstract RegistryAccess registryAccess();

    public MinecraftServer getServer() { return null; }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources(registryAccess());
        return damageSources;
    }

    public GameRules getGameRules() { return gameRules; }

    /**
     * Always normal here, whereas vanilla reads the difficulty from the level data.
     */
    public Difficulty getDifficulty() { return Difficulty.NORMAL; }

    public WorldBorder getWorldBorder() { return worldBorder; }

    public ChunkSource getChunkSource() { return chunkSource; }

    /**
     * Only the overworld key gets -64 to 320; every other dimension gets 0 to 256, where vanilla
     * reads the dimension type.
     */
    @Override
    public int getMinBuildHeight() { return dimension == OVERWORLD ? -64 : 0; }

    @Override
    public int getMaxBuildHeight() { return dimension == OVERWORLD ? 320 : 256; }

    // ---- time and weather ----

    public long getGameTime() { return gameTime; }

    public BlockPos getSharedSpawnPos() { return spawnPos; }

    public float getSharedSpawnAngle() { return spawnAngle; }

    protected void setSpawn(BlockPos pos, float angle) {
        spawnPos = pos;
        spawnAngle = angle;
    }

    // ---- entities ----

    /**
     * Posts EntityJoinLevelEvent; a cancelled event (or a live entity with the same UUID) keeps the
     * entity out and returns false.
     */
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved()) return false;
        Entity existing = entities.get(entity.getUUID());
        if (existing != null && existing != entity && !existing.isRemoved()) return false;
        if (existing == entity) return false;
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        entities.put(entity.getUUID(), entity);
        onEntityAdded(entity);
        return true;
    }

    protected void onEntityAdded(Entity entity) {}

    protected Entity lookupEntity(UUID uuid) {
        Entity entity = entities.get(uuid);
        if (entity != null && entity.isRemoved()) {
            entities.remove(uuid);
            return null;
        }
        return entity;
    }

    /** Live (not removed) entities, in the order they were added. */
    protected List<Entity> liveEntities() {
        entities.values().removeIf(Entity::isRemoved);
        return new ArrayList<>(entities.values());
    }

    protected void forgetEntity(Entity entity) { entities.remove(entity.getUUID(), entity); }

    public Entity getEntity(int id) {
        for (Entity entity : liveEntities()) if (entity.getId() == id) return entity;
        return null;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> predicate) {
        List<T> result = new ArrayList<>();
        for (Entity entity : liveEntities())
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(area) && predicate.test(type.cast(entity)))
                result.add(type.cast(entity));
        return result;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) { return getEntitiesOfClass(type, area, e -> true); }

    public abstract List<? extends Player> players();

    public Player getPlayerByUUID(UUID uuid) {
        for (Player player : players()) if (player.getUUID().equals(uuid)) return player;
        return null;
    }

    // ---- state-free effects ----

    public void broadcastEntityEvent(Entity entity, byte state) {}

    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {}

    // ---- chunks ----

    public boolean isChunkLoaded(int chunkX, int chunkZ) { return loadedChunks.contains(ChunkPos.asLong(chunkX, chunkZ)); }

    public void loadChunk(int chunkX, int chunkZ) { loadedChunks.add(ChunkPos.asLong(chunkX, chunkZ)); }

    public boolean hasChunk(int chunkX, int chunkZ) { return isChunkLoaded(chunkX, chunkZ); }

    public boolean hasChunkAt(int x, int z) { return hasChunk(x >> 4, z >> 4); }

    public boolean hasChunkAt(BlockPos pos) { return hasChunkAt(pos.getX(), pos.getZ()); }

    /**
     * Marks the column loaded and builds a new LevelChunk on every call, so two calls never return
     * the same object, unlike vanilla's cached chunks.
     */
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        loadChunk(chunkX, chunkZ);
        return new LevelChunk(this, new ChunkPos(chunkX, chunkZ));
    }

    public LevelChunk getChunkAt(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }

    public LevelChunk getChunk(BlockPos pos) { return getChunkAt(pos); }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // Plain air here, where vanilla returns void air above or below the build limits.
        if (isOutsideBuildHeight(pos)) return Blocks.AIR.defaultBlockState();
        BlockState state = blocks.get(pos);
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    @Override
    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    /** Stores the state (air clears the position) and loads its chunk; false when nothing changed. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored, so no neighbour updates, change notifications or client syncing
        // happen, which vanilla drives from them.
        if (isOutsideBuildHeight(pos)) return false;
        BlockPos key = pos.immutable();
        BlockState old = getBlockState(key);
        if (old == state) return false;
        loadChunk(key.getX() >> 4, key.getZ() >> 4);
        if (state.isAir()) blocks.remove(key);
        else blocks.put(key, state);
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }

    /** Non-air positions in the inclusive block range. */
    private List<Map.Entry<BlockPos, BlockState>> statesIn(int x0, int y0, int z0, int x1, int y1, int z1) {
        List<Map.Entry<BlockPos, BlockState>> result = new ArrayList<>();
        long volume = (long) (x1 - x0 + 1) * (y1 - y0 + 1) * (z1 - z0 + 1);
        if (volume <= 0) return result;
        if (volume <= blocks.size()) {
            for (int x = x0; x <= x1; x++)
                for (int y = y0; y <= y1; y++)
                    for (int z = z0; z <= z1; z++) {
                        BlockPos pos = new BlockPos(x, y, z);
                        BlockState state = blocks.get(pos);
                        if (state != null) result.add(Map.entry(pos, state));
                    }
        } else {
            for (Map.Entry<BlockPos, BlockState> entry : blocks.entrySet()) {
                BlockPos pos = entry.getKey();
                if (pos.getX() >= x0 && pos.getX() <= x1 && pos.getY() >= y0 && pos.getY() <= y1 && pos.getZ() >= z0 && pos.getZ() <= z1)
                    result.add(Map.entry(pos, entry.getValue()));
            }
        }
        return result;
    }

    /** Collision shapes (in world space) of the blocks whose shape strictly overlaps the box. */
    public Iterable<VoxelShape> getBlockCollisions(Entity entity, AABB box) {
        // The entity is ignored and shapes come from the context-free lookup, while vanilla asks
        // for shapes through a collision context built from the entity.
        List<VoxelShape> result = new ArrayList<>();
        for (var entry : statesIn(floor(box.minX - 1.0E-7) - 1, floor(box.minY - 1.0E-7) - 1, floor(box.minZ - 1.0E-7) - 1,
                floor(box.maxX + 1.0E-7) + 1, floor(box.maxY + 1.0E-7) + 1, floor(box.maxZ + 1.0E-7) + 1)) {
            BlockPos pos = entry.getKey();
            VoxelShape shape = entry.getValue().getCollisionShape(this, pos);
            if (shape.isEmpty()) continue;
            VoxelShape moved = shape.move(pos.getX(), pos.getY(), pos.getZ());
            if (Shapes.joinIsNotEmpty(moved, Shapes.create(box))) result.add(moved);
        }
        return result;
    }

    /**
     * Only block shapes count here; vanilla's check also fails on the world border and on entities
     * with hard collision.
     */
    public boolean noCollision(Entity entity, AABB box) { return !getBlockCollisions(entity, box).iterator().hasNext(); }

    public boolean noCollision(Entity entity) { return noCollision(entity, entity.getBoundingBox()); }

    public Stream<BlockState> getBlockStates(AABB box) {
        return BlockPos.betweenClosedStream(floor(box.minX), floor(box.minY), floor(box.minZ), floor(box.maxX), floor(box.maxY), floor(box.maxZ))
                .map(this::getBlockState);
    }

    public boolean containsAnyLiquid(AABB box) {
        for (var entry : statesIn(floor(box.minX), floor(box.minY), floor(box.minZ),
                ceil(box.maxX) - 1, ceil(box.maxY) - 1, ceil(box.maxZ) - 1))
            if (!entry.getValue().getFluidState().isEmpty()) return true;
        return false;
    }

    /** Top of the column: one above the highest block matching the heightmap type, or the minimum build height. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        int top = getMinBuildHeight();
        for (Map.Entry<BlockPos, BlockState> entry : blocks.entrySet()) {
            BlockPos pos = entry.getKey();
            if (pos.getX() == x && pos.getZ() == z && pos.getY() + 1 > top && type.isOpaque().test(entry.getValue())) top = pos.getY() + 1;
        }
        return top;
    }

    /** Ray against block shapes (collision or outline) and, if asked, fluids; MISS at the end point on a clear line. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom(), to = context.getTo();
        BlockHitResult best = null;
        double bestDistance = Double.MAX_VALUE;
        for (var entry : statesIn(floor(Math.min(from.x, to.x)) - 1, floor(Math.min(from.y, to.y)) - 1, floor(Math.min(from.z, to.z)) - 1,
                floor(Math.max(from.x, to.x)) + 1, floor(Math.max(from.y, to.y)) + 1, floor(Math.max(from.z, to.z)) + 1)) {
            BlockPos pos = entry.getKey();
            BlockState state = entry.getValue();
            VoxelShape shape = context.block() == ClipContext.Block.OUTLINE || context.block() == ClipContext.Block.VISUAL
                    ? state.getShape(this, pos) : state.getCollisionShape(this, pos);
            // A pickable fluid is hit as a full cube, whereas vanilla uses the fluid's own
            // height-based shape, so a shallow flowing fluid is hit above its surface here.
            for (BlockHitResult hit : new BlockHitResult[] {
                    shape.clip(from, to, pos),
                    context.fluid().canPick(state.getFluidState()) ? Shapes.block().clip(from, to, pos) : null}) {
                if (hit == null) continue;
                double d = hit.getLocation().distanceToSqr(from);
                if (d < bestDistance) {
                    bestDistance = d;
                    best = hit;
                }
            }
        }
        if (best != null) return best;
        Vec3 back = from.subtract(to);
        return BlockHitResult.miss(to, Direction.getNearest(back.x, back.y, back.z), BlockPos.containing(to.x, to.y, to.z));
    }

    private static int floor(double value) { return (int) Math.floor(value); }

    private static int ceil(double value) { return (int) Math.ceil(value); }

    @Override
    public String toString() { return getClass().getSimpleName() + "[" + dimension.location() + "]"; }
}
