// Stand-in for Minecraft 1.21.1 (net.minecraft.server.MinecraftServer): plain state, no game mechanics.
package net.minecraft.server;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.minecraft.world.level.storage.WorldData;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A server over one world folder: it holds <world>/session.lock while open, the three vanilla
 * levels, the player list, the command dispatcher and the tick counter. tickServer() is one tick
 * (ServerTickEvent.Pre/Post around the level ticks); stopServer() posts ServerStoppingEvent, saves
 * the players, releases the lock and posts ServerStoppedEvent. Starting (ServerStartedEvent) is the
 * host's job.
 */
public class MinecraftServer implements CommandSource, Executor {
    private static final Logger LOGGER = LoggerFactory.getLogger(MinecraftServer.class);
    private final Path worldFolder;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final GameProfileCache profileCache = new GameProfileCache();
    private final RegistryAccess.Frozen registryAccess;
    private final ReloadableServerRegistries.Holder reloadableRegistries;
    private final Commands commands = new Commands(Commands.CommandSelection.DEDICATED);
    private final PrimaryLevelData worldData;
    private final Queue<Runnable> pendingTasks = new ConcurrentLinkedQueue<>();
    private final Thread serverThread;
    private FileChannel lockChannel;
    private FileLock lock;
    private int tickCount;
    private volatile boolean running = true;
    private boolean stopped;
    private String localIp = "";
    private int operatorUserPermissionLevel = 4;

    public MinecraftServer(Path worldFolder) {
        Bootstrap.bootStrap();
        this.worldFolder = worldFolder.toAbsolutePath().normalize();
        this.serverThread = Thread.currentThread();
        this.worldData = new PrimaryLevelData(this.worldFolder.getFileName() == null ? "world" : this.worldFolder.getFileName().toString());
        this.registryAccess = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
        this.reloadableRegistries = new ReloadableServerRegistries.Holder(registryAccess);
        lockWorld();
        for (ResourceKey<Level> key : java.util.List.of(Level.OVERWORLD, Level.NETHER, Level.END)) levels.put(key, new ServerLevel(this, key));
        this.playerList = new PlayerList(this);
    }

    private void lockWorld() {
        try {
            Files.createDirectories(worldFolder);
            lockChannel = FileChannel.open(worldFolder.resolve(LevelResource.LOCK_FILE.getId()), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
            lockChannel.write(ByteBuffer.wrap("\u2603".getBytes(StandardCharsets.UTF_8)), 0);
            lock = lockChannel.tryLock();
            if (lock == null) throw new IllegalStateException(worldFolder + ": already locked (possibly by other Minecraft instance?)");
        } catch (IOException e) {
            throw new IllegalStateException("Failed to lock world folder " + worldFolder, e);
        }
    }

    private void unlockWorld() {
        try {
            if (lock != null && lock.isValid()) lock.release();
            if (lockChannel != null) lockChannel.close();
        } catch (IOException e) {
            LOGGER.warn("Failed to release {}", LevelResource.LOCK_FILE.getId(), e);
        }
    }

    // ---- world ----

    public Path getWorldPath(LevelResource resource) { return worldFolder.resolve(resource.getId()).normalize(); }

    public Iterable<ServerLevel> getAllLevels() { return java.util.List.copyOf(levels.values()); }

    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public WorldData getWorldData() { return worldData; }

    public GameRules getGameRules() { return worldData.getGameRules(); }

    public void setDifficulty(Difficulty difficulty, boolean forced) {
        if (forced || !worldData.isDifficultyLocked()) worldData.setDifficulty(difficulty);
    }

    public RegistryAccess.Frozen registryAccess() { return registryAccess; }

    public ReloadableServerRegistries.Holder reloadableRegistries() { return reloadableRegistries; }

    // ---- players ----

    public PlayerList getPlayerList() { return playerList; }

    public GameProfileCache getProfileCache() { return profileCache; }

    public String[] getPlayerNames() { return playerList.getPlayerNamesArray(); }

    public int getOperatorUserPermissionLevel() { return operatorUserPermissionLevel; }

    /** The op level from the ops list, else 0. */
    public int getProfilePermissions(GameProfile profile) { return playerList.getOpLevel(profile).orElse(0); }

    // ---- commands ----

    public Commands getCommands() { return commands; }

    /** Console source: permission level 4, no entity. */
    public CommandSourceStack createCommandSourceStack() {
        ServerLevel level = overworld();
        Vec3 position = level == null ? Vec3.ZERO : Vec3.atLowerCornerOf(level.getSharedSpawnPos());
        return new CommandSourceStack(this, position, Vec2.ZERO, level, 4, "Server", Component.literal("Server"), this, null);
    }

    @Override
    public void sendSystemMessage(Component message) { LOGGER.info(message.getString()); }

    @Override
    public boolean acceptsSuccess() { return true; }

    @Override
    public boolean acceptsFailure() { return true; }

    @Override
    public boolean shouldInformAdmins() { return true; }

    // ---- ticking and lifecycle ----

    public int getTickCount() { return tickCount; }

    public boolean isSameThread() { return Thread.currentThread() == serverThread; }

    /** Runs the task now on the server thread, else queues it for the next tick. */
    @Override
    public void execute(Runnable task) {
        if (isSameThread()) task.run();
        else pendingTasks.add(task);
    }

    public void runAllTasks() {
        Runnable task;
        while ((task = pendingTasks.poll()) != null) task.run();
    }

    /** One tick: queued tasks, ServerTickEvent.Pre, tick counter, every level, ServerTickEvent.Post. */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        // Queued tasks run at the start of every tick here; the game's tickServer does not run
        // them, its main loop does between ticks.
        runAllTasks();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(hasTimeLeft, this));
        tickCount++;
        for (ServerLevel level : getAllLevels()) level.tick(hasTimeLeft);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(hasTimeLeft, this));
    }

    public boolean isRunning() { return running; }

    /** Asks the server loop to stop; the host then calls stopServer(). */
    public void halt(boolean waitForShutdown) { running = false; }

    public void stopServer() {
        if (stopped) return;
        running = false;
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        // Only the players are saved; the game also saves and closes every level at this point.
        playerList.saveAll();
        stopped = true;
        unlockWorld();
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }

    public String getLocalIp() { return localIp; }

    public void setLocalIp(String localIp) { this.localIp = localIp; }
}
