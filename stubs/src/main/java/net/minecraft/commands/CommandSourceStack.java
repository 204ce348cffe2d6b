// Stand-in for Minecraft 1.21.1 (net.minecraft.commands.CommandSourceStack): plain state, no game mechanics.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.logging.LogUtils;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.slf4j.Logger;

/**
 * A command source: permission level, optional entity, server. Feedback (sendSuccess/sendFailure)
 * goes to the given CommandSource; with CommandSource.NULL it goes to the entity if that is a
 * ServerPlayer, else to {@link #consoleOutput} (the log by default; a host may replace it).
 */
public class CommandSourceStack implements SharedSuggestionProvider {
    private static final Logger LOGGER = LogUtils.getLogger();
    public static final SimpleCommandExceptionType ERROR_NOT_PLAYER = new SimpleCommandExceptionType(
            Component.translatableWithFallback("permissions.requires.player", "A player is required to run this command here"));

    /** Console sink for feedback that has no player or explicit source to go to. */
    public static volatile Consumer<Component> consoleOutput = message -> LOGGER.info("[command] {}", message.getString());

    private final CommandSource source;
    private final Vec3 worldPosition;
    private final Vec2 rotation;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    private final Entity entity;
    private final boolean silent;

    public CommandSourceStack(CommandSource source, Vec3 worldPosition, Vec2 rotation, ServerLevel level, int permissionLevel,
                              String textName, Component displayName, MinecraftServer server, Entity entity) {
        this(source, worldPosition, rotation, level, permissionLevel, textName, displayName, server, entity, false);
    }

    protected CommandSourceStack(CommandSource source, Vec3 worldPosition, Vec2 rotation, ServerLevel level, int permissionLevel,
                                 String textName, Component displayName, MinecraftServer server, Entity entity, boolean silent) {
        this.source = source;
        this.worldPosition = worldPosition;
        this.rotation = rotation;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
    }

    private CommandSourceStack with(CommandSource source, Vec3 position, Vec2 rotation, ServerLevel level, int permission, Entity entity, boolean silent) {
        return new CommandSourceStack(source, position, rotation, level, permission, textName, displayName, server, entity, silent);
    }

    public CommandSourceStack withPermission(int permissionLevel) {
        return permissionLevel == this.permissionLevel ? this : with(source, worldPosition, rotation, level, permissionLevel, entity, silent);
    }

    @Override public boolean hasPermission(int level) { return permissionLevel >= level; }

    public MinecraftServer getServer() { return server; }
    public Entity getEntity() { return entity; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw ERROR_NOT_PLAYER.create();
    }

    public ServerPlayer getPlayer() { return entity instanceof ServerPlayer player ? player : null; }

    /**
     * The allowLogging flag is ignored, so nothing is broadcast to operators; vanilla also sends
     * the message to admins when allowLogging is true and the source's shouldInformAdmins() holds.
     * Vanilla's NULL source accepts neither success nor failure, so vanilla drops that feedback,
     * while here a null or NULL source still reaches deliver.
     */
    public void sendSuccess(Supplier<Component> messageSupplier, boolean allowLogging) {
        if (silent) return;
        if (source == null || source == CommandSource.NULL || source.acceptsSuccess()) deliver(messageSupplier.get());
    }

    public void sendFailure(Component message) {
        if (silent) return;
        if (source == null || source == CommandSource.NULL || source.acceptsFailure())
            deliver(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }

    private void deliver(Component message) {
        if (source != null && source != CommandSource.NULL) source.sendSystemMessage(message);
        else if (entity instanceof ServerPlayer player) player.sendSystemMessage(message);
        else consoleOutput.accept(message);
    }

    /**
     * A null server gives an empty list here; vanilla reads the server's player names with no null
     * check.
     */
    @Override
    public Collection<String> getOnlinePlayerNames() { return server == null ? List.of() : List.of(server.getPlayerNames()); }
}
