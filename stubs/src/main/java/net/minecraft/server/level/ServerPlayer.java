// Stand-in for Minecraft 1.21.1 (net.minecraft.server.level.ServerPlayer): plain state, no game mechanics.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.stats.Stat;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec2;

/**
 * A player on the server. Chat and action-bar messages are recorded in systemMessages and
 * actionBarMessages (a host may print them). The permission level comes from the server's ops list.
 */
public class ServerPlayer extends Player implements CommandSource {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    public ServerGamePacketListenerImpl connection;
    public final List<Component> systemMessages = new ArrayList<>();
    public final List<Component> actionBarMessages = new ArrayList<>();
    /** The player's statistics, by how often each was awarded. */
    public final Map<Stat<?>, Integer> stats = new HashMap<>();
    private ClientInformation clientInformation;
    private boolean disconnected;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation clientInformation) {
        super(level, level.getSharedSpawnPos(), level.getSharedSpawnAngle(), profile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
        this.clientInformation = clientInformation;
        // In Minecraft the connection stays null until PlayerList.placeNewPlayer sets it, but here
        // every player gets a listener with its own serverbound connection as soon as it is built.
        new ServerGamePacketListenerImpl(server, new Connection(PacketFlow.SERVERBOUND), this,
                new CommonListenerCookie(profile, 0, clientInformation, false));
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    public ClientInformation clientInformation() { return clientInformation; }

    // ---- messages ----

    @Override
    public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }

    public void sendSystemMessage(Component message, boolean overlay) {
        if (overlay) actionBarMessages.add(message);
        else systemMessages.add(message);
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) { sendSystemMessage(message, actionBar); }

    public void awardStat(Stat<?> stat) { stats.merge(stat, 1, Integer::sum); }

    // ---- permissions and commands ----

    @Override
    public int getPermissionLevel() { return server.getProfilePermissions(getGameProfile()); }

    @Override
    public boolean hasPermissions(int level) { return getPermissionLevel() >= level; }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, position(), new Vec2(getXRot(), getYRot()), serverLevel(), getPermissionLevel(),
                getName().getString(), getDisplayName(), server, this);
    }

    // ---- game mode ----

    public boolean setGameMode(GameType type) { return gameMode.changeGameModeForPlayer(type); }

    @Override
    public boolean isCreative() { return gameMode.getGameModeForPlayer() == GameType.CREATIVE; }

    @Override
    public boolean isSpectator() { return gameMode.getGameModeForPlayer() == GameType.SPECTATOR; }

    // ---- movement between levels ----

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level == serverLevel()) {
            moveTo(x, y, z, yRot, xRot);
            return;
        }
        ServerLevel old = serverLevel();
        old.removePlayerImmediately(this, RemovalReason.CHANGED_DIMENSION);
        unsetRemoved();
        setLevel(level);
        moveTo(x, y, z, yRot, xRot);
        level.addDuringTeleport(this);
    }

    /** Copies what survives a respawn: everything when keepEverything, else the inventory under keepInventory, and always PlayerPersisted. */
    public void restoreFrom(ServerPlayer that, boolean keepEverything) {
        // Only the inventory, experience, game mode and PlayerPersisted are carried over here,
        // whereas Minecraft's restoreFrom also always copies the ender chest and, when keeping
        // everything, copies health and food too.
        if (keepEverything || level().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) {
            getInventory().replaceWith(that.getInventory());
            experienceLevel = that.experienceLevel;
            totalExperience = that.totalExperience;
            experienceProgress = that.experienceProgress;
        }
        gameMode.changeGameModeForPlayer(that.gameMode.getGameModeForPlayer());
        CompoundTag old = that.getPersistentData();
        if (old.contains(PERSISTED_NBT_TAG)) getPersistentData().put(PERSISTED_NBT_TAG, old.get(PERSISTED_NBT_TAG).copy());
    }

    public void disconnect() { disconnected = true; }
}
