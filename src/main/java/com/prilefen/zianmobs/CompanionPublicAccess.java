/*
 * After the server starts, it looks up the Bukkit API by reflection, so there is no compile-time
 * dependency. For each command root it sets the permission node's default to TRUE, creating the
 * node if it is absent, and recalculates the defaults. It then refreshes the permissions and
 * command lists of online players. If Bukkit is absent, nothing happens and nothing is logged;
 * other reflection errors are logged as a warning.
 */
package com.prilefen.zianmobs;

import java.util.Collection;
import java.util.List;

import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

/**
 * On hybrid Bukkit servers, makes the companion command roots available to everyone by default.
 */
public final class CompanionPublicAccess {
        /**
         * Each root maps to the node `minecraft.command.<root>`.
         */
        public static final List<String> ROOTS = List.of("companions", "ziancompanions", "companeros");

        /**
         * Waiting for the server-started event means the plugin manager exists by the time the
         * lookup runs.
         */
        public static void register() { NeoForge.EVENT_BUS.addListener((ServerStartedEvent e) -> enable()); }

        private static void enable() {
                try {
                        var bukkit = Class.forName("org.bukkit.Bukkit");
                        var permission = Class.forName("org.bukkit.permissions.Permission");
                        @SuppressWarnings({"rawtypes", "unchecked"})
                        var defaults = (Class<? extends Enum>) Class.forName("org.bukkit.permissions.PermissionDefault");
                        var managerType = Class.forName("org.bukkit.plugin.PluginManager");
                        Object manager = bukkit.getMethod("getPluginManager").invoke(null);
                        // With no plugin manager, it returns without changing anything.
                        if (manager == null) return;
                        // The TRUE default is resolved by name from the enum loaded at runtime.
                        Object everyone = Enum.valueOf(defaults, "TRUE");
                        for (var root : ROOTS) {
                                var node = "minecraft.command." + root;
                                var existing = managerType.getMethod("getPermission", String.class).invoke(manager, node);
                                // A missing node is created and registered with the TRUE default;
                                // an existing node just has its default replaced.
                                if (existing == null) {
                                        existing = permission.getConstructor(String.class, defaults).newInstance(node, everyone);
                                        managerType.getMethod("addPermission", permission).invoke(manager, existing);
                                } else {
                                        permission.getMethod("setDefault", defaults).invoke(existing, everyone);
                                }
                                // Defaults are recalculated after each node changes so the new
                                // default takes effect.
                                managerType.getMethod("recalculatePermissionDefaults", permission).invoke(manager, existing);
                        }
                        var permissible = Class.forName("org.bukkit.permissions.Permissible");
                        var player = Class.forName("org.bukkit.entity.Player");
                        // Online players are refreshed so the commands appear without rejoining.
                        for (Object online : (Collection<?>) bukkit.getMethod("getOnlinePlayers").invoke(null)) {
                                permissible.getMethod("recalculatePermissions").invoke(online);
                                player.getMethod("updateCommands").invoke(online);
                        }
                        ZianMobs.LOGGER.info("Public companion commands registered with Bukkit permission defaults; explicit permission denies remain respected.");
                } catch (ClassNotFoundException missingBukkit) {
                } catch (ReflectiveOperationException ex) {
                        // Any other reflective failure leaves the permissions as they were and
                        // only logs a warning.
                        ZianMobs.LOGGER.warn("Could not register hybrid public companion permissions; allow minecraft.command.companions in your permission manager.", ex);
                }
        }

        /**
         * Static-only holder that is never instantiated.
         */
        private CompanionPublicAccess() {}
}
