package com.prilefen.zianmobs.permission;

import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/** Permission nodes zianmobs.<node>: the public ones are open to every player, the admin ones need level 2. */
public final class MobsPermissions {
    private static final Set<String> PUBLIC = Set.of("loot", "companions.open");

    public static boolean allows(CommandSourceStack source, String node) { var player = source.getPlayer(); Boolean explicit = player == null ? null : bukkit(player.getUUID(), node); return explicit != null ? explicit : PUBLIC.contains(node) || source.hasPermission(2); }

    public static boolean allows(ServerPlayer player, String node) { Boolean explicit = bukkit(player.getUUID(), node); return explicit != null ? explicit : PUBLIC.contains(node) || player.hasPermissions(2); }

    // On a hybrid Bukkit server a permission set explicitly for the player wins; elsewhere null.
    private static Boolean bukkit(UUID id, String node) {
        try { var player = Class.forName("org.bukkit.Bukkit").getMethod("getPlayer", UUID.class).invoke(null, id); if (player == null) return null; var permissible = Class.forName("org.bukkit.permissions.Permissible"); var name = "zianmobs." + node;
            return (Boolean) permissible.getMethod("isPermissionSet", String.class).invoke(player, name) ? (Boolean) permissible.getMethod("hasPermission", String.class).invoke(player, name) : null;
        } catch (ReflectiveOperationException | LinkageError missingBukkit) { return null; }
    }

    private MobsPermissions() {}
}
