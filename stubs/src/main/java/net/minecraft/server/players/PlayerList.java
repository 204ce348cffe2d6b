// Stand-in for Minecraft 1.21.1 (net.minecraft.server.players.PlayerList): plain state, no game mechanics.
package net.minecraft.server.players;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The online players (fake players are never placed here), the ops list (in memory) and the
 * per-player data files under <world>/playerdata/<uuid>.dat.
 */
public class PlayerList {
    private static final Logger LOGGER = LoggerFactory.getLogger(PlayerList.class);
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, ServerPlayer> playersByUUID = new HashMap<>();
    private final Map<UUID, Integer> ops = new LinkedHashMap<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    // ---- joining and leaving ----

    /** Loads saved data, lists the player, adds it to its level and posts PlayerLoggedInEvent. */
    public void placeNewPlayer(Connection connection, ServerPlayer player, CommonListenerCookie cookie) {
        server.getProfileCache().add(player.getGameProfile());
        load(player);
        new ServerGamePacketListenerImpl(server, connection, player, cookie);
        players.add(player);
        playersByUUID.put(player.getUUID(), player);
        player.serverLevel().addNewPlayer(player);
        // No join message is broadcast and no packets are sent here, unlike Minecraft, which
        // announces the player to everyone online.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Posts PlayerLoggedOutEvent, saves the player and removes it from its level and the list. */
    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        save(player);
        player.serverLevel().removePlayerImmediately(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        player.disconnect();
        players.remove(player);
        if (playersByUUID.get(player.getUUID()) == player) playersByUUID.remove(player.getUUID());
    }

    /** Replaces the player with a fresh one at the level spawn (PlayerPersisted carried over) and posts PlayerRespawnEvent. */
    public ServerPlayer respawn(ServerPlayer player, boolean keepAllPlayerData, Entity.RemovalReason reason) {
        players.remove(player);
        player.serverLevel().removePlayerImmediately(player, reason);
        // This stub always respawns in the overworld at its shared spawn, whereas Minecraft uses
        // the player's own respawn point (a bed or anchor) and its dimension while that point is
        // still valid.
        ServerLevel level = server.overworld();
        ServerPlayer fresh = new ServerPlayer(server, level, player.getGameProfile(), player.clientInformation());
        fresh.connection = player.connection;
        fresh.connection.player = fresh;
        fresh.restoreFrom(player, keepAllPlayerData);
        players.add(fresh);
        playersByUUID.put(fresh.getUUID(), fresh);
        level.addNewPlayer(fresh);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, keepAllPlayerData));
        return fresh;
    }

    // ---- lookups ----

    public List<ServerPlayer> getPlayers() { return players; }

    public ServerPlayer getPlayer(UUID uuid) { return playersByUUID.get(uuid); }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) if (player.getGameProfile().getName().equalsIgnoreCase(name)) return player;
        return null;
    }

    public String[] getPlayerNamesArray() {
        return players.stream().map(p -> p.getGameProfile().getName()).toArray(String[]::new);
    }

    // ---- operators ----

    public void op(GameProfile profile) { ops.put(profile.getId(), server.getOperatorUserPermissionLevel()); }

    public void deop(GameProfile profile) { ops.remove(profile.getId()); }

    /** The op level of the profile, or empty when it is not an operator. */
    public Optional<Integer> getOpLevel(GameProfile profile) { return Optional.ofNullable(ops.get(profile.getId())); }

    // ---- player data ----

    /** Writes <world>/playerdata/<uuid>.dat (compressed NBT of saveWithoutId) through a temporary file. */
    public void save(ServerPlayer player) {
        try {
            CompoundTag tag = player.saveWithoutId(new CompoundTag());
            Path dir = server.getWorldPath(LevelResource.PLAYER_DATA_DIR);
            Files.createDirectories(dir);
            Path temp = Files.createTempFile(dir, player.getStringUUID() + "-", ".dat");
            NbtIo.writeCompressed(tag, temp);
            // Only the new file is written, with no .dat_old backup, unlike Minecraft's player
            // data storage, which keeps the previous file beside it.
            Path target = dir.resolve(player.getStringUUID() + ".dat");
            try {
                Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException atomicFailed) {
                Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception e) {
            LOGGER.warn("Failed to save player data for {}", player.getName().getString(), e);
        }
    }

    public void saveAll() {
        for (ServerPlayer player : players) save(player);
    }

    /** Reads the player's saved data, if any, into it. */
    public Optional<CompoundTag> load(ServerPlayer player) {
        Path file = server.getWorldPath(LevelResource.PLAYER_DATA_DIR).resolve(player.getStringUUID() + ".dat");
        if (!Files.isRegularFile(file)) return Optional.empty();
        try {
            CompoundTag tag = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
            player.load(tag);
            return Optional.of(tag);
        } catch (Exception e) {
            LOGGER.warn("Failed to load player data for {}", player.getName().getString(), e);
            return Optional.empty();
        }
    }
}
