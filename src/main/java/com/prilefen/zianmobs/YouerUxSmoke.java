/*
 * Runs a one-shot, end-to-end check on a live server, then writes a JSON receipt and stops the
 * server. It covers permissions, command visibility, companion combat and a GUI hit rule. The
 * constructor adds two listeners, and only when the zian.ux.smoke system property is true: one
 * stores the server once it has started, and the other counts post-ticks and runs every check on
 * the 160th. Each check either adds its name to passed or throws, so the first failure ends the
 * run, and passed then holds exactly the checks that held before it. Other mods' permission
 * classes and the LuckPerms and Bukkit APIs are reached only through reflection.
 */
package com.prilefen.zianmobs;

import com.google.gson.GsonBuilder;
import com.prilefen.zianmobs.permission.MobsPermissions;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.tree.CommandNode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

final class YouerUxSmoke {
    /**
     * Set by the ServerStartedEvent listener; until then tick returns at once without counting.
     */
    private MinecraftServer server;
    /**
     * Counts post-ticks of the stored server only; the run fires when this reaches 160, and
     * because the count keeps rising past that, it never fires again.
     */
    private int ticks;
    /**
     * Names of the checks that held, in order; BossWaveSmoke also adds to it through passed::add,
     * and the list goes into the receipt whether the run passes or fails.
     */
    private final List<String> passed = new ArrayList<>();

    YouerUxSmoke() {
        // Boolean.getBoolean is true only when the system property holds "true", ignoring case;
        // otherwise no listener is added and the instance does nothing.
        if (!Boolean.getBoolean("zian.ux.smoke")) {
            return;
        }
        NeoForge.EVENT_BUS.addListener((ServerStartedEvent event) -> server = event.getServer());
        // The parameter type of tick selects the Post phase of server ticks.
        NeoForge.EVENT_BUS.addListener(this::tick);
    }

    /**
     * Throws with the check name as its message, so the receipt's error field names the failed
     * check; on success it records the name.
     */
    private void check(boolean condition, String name) {
        if (!condition) {
            throw new IllegalStateException(name);
        }
        passed.add(name);
    }

    /**
     * Calls a static allows(CommandSourceStack, String, boolean) on the named class by reflection,
     * so the class is resolved only at runtime and a missing class ends the run as a failure. An
     * exception thrown inside allows arrives wrapped in InvocationTargetException.
     */
    private boolean javaPermission(String owner, CommandSourceStack source, String node, boolean administrative) throws Exception {
        return (Boolean) Class.forName(owner).getMethod("allows", CommandSourceStack.class, String.class, boolean.class)
                .invoke(null, source, node, administrative);
    }

    /**
     * Asks the GUI mod's static permission service whether the player holds the node.
     */
    private boolean gui(ServerPlayer player, String node) throws Exception {
        return (Boolean) Class.forName("com.prilefen.ziangui.server.PermissionService")
                .getMethod("allows", ServerPlayer.class, String.class)
                .invoke(null, player, node);
    }

    /**
     * Returns the plugin registered as LuckPerms, or null when the plugin manager has none, in
     * which case tick skips all denial checks.
     */
    private Object plugin() throws Exception {
        Class<?> bukkit = Class.forName("org.bukkit.Bukkit");
        Object manager = bukkit.getMethod("getPluginManager").invoke(null);
        return Class.forName("org.bukkit.plugin.PluginManager")
                .getMethod("getPlugin", String.class).invoke(manager, "LuckPerms");
    }

    private Object loadUser(Object plugin, UUID id) throws Exception {
        // The API classes are resolved through the plugin's class loader so that the reflected
        // methods match the classes of the objects they are invoked on.
        ClassLoader loader = plugin.getClass().getClassLoader();
        Object api = Class.forName(
                        "net.luckperms.api.LuckPermsProvider", true, loader)
                .getMethod("get").invoke(null);
        Object users = Class.forName("net.luckperms.api.LuckPerms", true, loader)
                .getMethod("getUserManager").invoke(api);
        CompletableFuture<?> future = (CompletableFuture<?>) Class.forName(
                        "net.luckperms.api.model.user.UserManager", true, loader)
                .getMethod("loadUser", UUID.class).invoke(users, id);
        // Blocks the server thread for up to 30 seconds; a timeout throws, and tick reports it as
        // a failure.
        return future.get(30, TimeUnit.SECONDS);
    }

    /**
     * Builds a node with value false for the given permission string and adds it to the user's
     * data; these are the negative entries that the later checks expect to outrank op.
     */
    private void deny(Object plugin, Object user, String node) throws Exception {
        ClassLoader loader = plugin.getClass().getClassLoader();
        Class<?> holder = Class.forName(
                "net.luckperms.api.model.PermissionHolder", true, loader);
        Object data = holder.getMethod("data").invoke(user);
        Class<?> nodeType = Class.forName("net.luckperms.api.node.Node", true, loader);
        Object builder = nodeType.getMethod("builder", String.class)
                .invoke(null, node);
        Class<?> builderType = Class.forName(
                "net.luckperms.api.node.NodeBuilder", true, loader);
        builderType.getMethod("value", boolean.class).invoke(builder, false);
        Object built = builderType.getMethod("build").invoke(builder);
        Class.forName("net.luckperms.api.model.data.NodeMap", true, loader)
                .getMethod("add", nodeType).invoke(data, built);
    }

    private void tick(ServerTickEvent.Post event) {
        // Order matters: ticks only increments once the server is known and the event belongs to
        // it, so 160 counts ticks after start, which is 8 seconds at 20 ticks per second.
        if (server == null || event.getServer() != server || ++ticks != 160) return;
        // Insertion order is kept, so the receipt's fields appear in the order they are put.
        LinkedHashMap<String, Object> result = new LinkedHashMap<>();
        GameProfile profile = new GameProfile(
            UUID.fromString("21d7a361-c4d2-4c3b-bdae-32ffb4ad0994"), "UXJugador");
        try {
            Path world = server.getWorldPath(LevelResource.ROOT).toAbsolutePath().normalize();
            // The run requires the world folder to be named mobs-smoke-ux; any other name throws
            // here and stops every later step, though the finally block still writes the receipt
            // and halts.
            check(world.getFileName().toString().equals("mobs-smoke-ux"), "isolated-world-guard");
            String version = (String) Class.forName("org.bukkit.Bukkit").getMethod("getVersion").invoke(null);
            // Class.forName throws when the Youer runtime class is absent, so the check(true)
            // below is reached only when that class loads.
            Class.forName("com.mohistmc.youer.Youer");
            check(true, "real-youer-runtime");
            result.put("runtime", version);
            result.put("youerClass", "com.mohistmc.youer.Youer");
            Object lp = plugin();
            // user stays null without the plugin; it is used only inside the lp != null branch.
            Object user = lp == null ? null : loadUser(lp, profile.getId());
            result.put("luckPerms", lp != null);
            ServerPlayer p = new ServerPlayer(server, server.overworld(), profile,
                    ClientInformation.createDefault());
            // Pinned to permission level 0, so this source stays unprivileged even after the
            // profile is opped below.
            CommandSourceStack publicSource = p.createCommandSourceStack()
                    .withPermission(0);
            CommandDispatcher<CommandSourceStack> dispatcher = server.getCommands().getDispatcher();
            check(gui(p, "zian.gui.open"), "public-gui-without-op");
            check(gui(p, "zian.gui.menu.principal"),
                "public-main-menu");
            check(!gui(p, "zian.gui.edit"), "player-cannot-edit-gui");
            check(!MobsPermissions.allows(publicSource, "admin"),
                "player-cannot-admin-mobs");
            check(javaPermission(
                            "com.prilefen.zianmanager.permission.ManagerPermissions",
                            publicSource, "loot", false),
                    "public-manager-rewards");
            check(!javaPermission(
                            "com.prilefen.zianmanager.permission.ManagerPermissions",
                            publicSource, "admin", true),
                    "player-cannot-admin-manager");
            check(javaPermission(
                            "com.prilefen.zianrct.permission.RctPermissions",
                            publicSource, "medals", false),
                    "public-medals");
            check(!javaPermission(
                            "com.prilefen.zianrct.permission.RctPermissions",
                            publicSource, "admin.reload", true),
                    "player-cannot-admin-rct");
            Class<?> gts = Class.forName(
                    "com.zianblk.ziangts.v2.runtime.GtsPermissions");
            Object gtsInstance = gts.getField("INSTANCE").get(null);
            check((Boolean) gts.getMethod("allows", CommandSourceStack.class,
                            String.class, boolean.class)
                    .invoke(gtsInstance, publicSource, "open", false),
                    "public-gts");
            check(!(Boolean) gts.getMethod("allows", CommandSourceStack.class,
                            String.class, boolean.class)
                    .invoke(gtsInstance, publicSource, "admin.recovery", true),
                    "player-cannot-recover-gts");
            // Each root must exist under the dispatcher root and be usable at level 0; a missing
            // root fails as public-root-<name>.
            for (String root : List.of("ZianGui", "zgui", "ZianGTS", "gts",
                    "companions", "companeros", "ZianUtilities", "crianza",
                    "medals", "medallas", "zianmanager", "tiempos")) {
                CommandNode<CommandSourceStack> node = dispatcher.getRoot()
                    .getChild(root);
                check(node != null && node.canUse(publicSource), "public-root-" + root);
            }
            check(javaPermission(
                            "com.zianblk.zianutilities.neoforge.UtilitiesPermissions",
                            publicSource, "gacha.use", false),
                    "public-utilities-gacha");
            check(!javaPermission(
                            "com.zianblk.zianutilities.neoforge.UtilitiesPermissions",
                            publicSource, "admin.gacha", true),
                    "player-cannot-admin-utilities");
            // Gets the Bukkit-side permissible wrapper for the same player, so that the vanilla
            // command permissions can be checked through it.
            Object bukkitPlayer = Class.forName(
                            "com.prilefen.ziangui.server.PermissionService")
                    .getMethod("bukkitPlayer", ServerPlayer.class)
                    .invoke(null, p);
            for (String command : List.of("ziangui", "zgui", "ziangts", "gts",
                    "companions", "companeros", "zianutilities", "crianza",
                    "medals", "medallas", "zianmanager", "tiempos")) {
                check((Boolean) Class.forName("org.bukkit.permissions.Permissible")
                            .getMethod("hasPermission", String.class)
                            .invoke(bukkitPlayer,
                                    "minecraft.command." + command),
                        "bukkit-public-wrapper-" + command);
            }
            // Each pair names a root and one of its children; the child must exist but be refused
            // to the level-0 source. getChild on a missing root throws, which also ends the run as
            // a failure.
            for (String[] path : new String[][]{{"ZianGui", "edit"},
                    {"ZianGui", "reload"}, {"ZianGTS", "recovery"},
                    {"zianmobs", "zone"}, {"zianmobs", "companion"}}) {
                CommandNode<CommandSourceStack> hidden =
                    dispatcher.getRoot().getChild(path[0]).getChild(path[1]);
                check(hidden != null && !hidden.canUse(publicSource),
                    "hidden-admin-" + path[0] + "-" + path[1]);
            }
            // Ops the profile; the checks that follow pass p or a fresh source stack, because
            // publicSource stays at level 0.
            server.getPlayerList().op(profile);
            check(gui(p, "zian.gui.edit"), "operator-gui-edit");
            check(MobsPermissions.allows(p, "admin"), "operator-mobs-admin");
            // Explicit false nodes are added while the profile is op, and each lookup that follows
            // must still return false.
            if (lp != null) {
                deny(lp, user, "zian.gui.open");
                deny(lp, user, "zianmobs.admin");
                deny(lp, user, "zianmanager.admin");
                deny(lp, user, "zianrct.medals");
                deny(lp, user, "ziangts.buy");
                deny(lp, user, "zianutilities.gacha.use");
                check(!javaPermission(
                                "com.zianblk.zianutilities.neoforge.UtilitiesPermissions",
                                p.createCommandSourceStack(), "gacha.use", false),
                        "explicit-utilities-denial-wins-over-op");
                check(!gui(p, "zian.gui.open"), "explicit-gui-denial-wins-over-op");
                check(!MobsPermissions.allows(p, "admin"), "explicit-mobs-denial-wins-over-op");
                check(!javaPermission(
                                "com.prilefen.zianmanager.permission.ManagerPermissions",
                                p.createCommandSourceStack(), "admin", true),
                        "explicit-manager-denial-wins-over-op");
                check(!javaPermission(
                                "com.prilefen.zianrct.permission.RctPermissions",
                                p.createCommandSourceStack(), "medals", false),
                        "explicit-rct-denial-wins-over-op");
                check(!(Boolean) gts.getMethod("allows", CommandSourceStack.class,
                                String.class, boolean.class)
                        .invoke(gtsInstance, p.createCommandSourceStack(),
                                "buy", false),
                        "explicit-gts-denial-wins-over-op");
            }
            // Deops before the companion checks; the finally block repeats this so that a failure
            // mid-run does not leave the profile opped.
            server.getPlayerList().deop(profile);
            CompanionEntity pet = CompanionContent.PETS.get("otter").get().create(server.overworld());
            pet.managed = true;
            pet.setCompanionArmor(75.0D);
            pet.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100.0D);
            pet.setHealth(100.0F);
            // The armor value must read back as exactly 75 after setCompanionArmor.
            check(pet.getArmorValue() == 75, "companion-75-armor-without-global-attribute-change");
            Zombie attacker = EntityType.ZOMBIE.create(server.overworld());
            result.put("companionHealthBefore", pet.getHealth());
            check(pet.hurt(server.overworld().damageSources().mobAttack(attacker), 10.0F),
                    "companion-still-takes-damage");
            result.put("companionHealthAfter", pet.getHealth());
            attacker.discard();
            // With 100 health and a 10-point hit, health must end strictly between 90 and 100:
            // above 90 shows that armor reduced the hit, and below 100 shows that some damage
            // still got through.
            check(pet.getHealth() > 90.0F && pet.getHealth() < 100.0F,
                    "companion-armor-mitigates-without-invulnerability");
            pet.discard();
            Class<?> guiLayout = Class.forName("com.prilefen.ziangui.client.ButtonHitArea");
            // The probe point (12.0, 48.0) equals the first two integer arguments, and the check
            // expects contains to count it as a hit.
            check((Boolean) guiLayout.getMethod("contains", double.class, double.class,
                            int.class, int.class, int.class, int.class)
                    .invoke(null, 12.0D, 48.0D, 12, 48, 132, 30),
                    "gui-border-hit-rule");
            // Runs the boss wave checks against the current zones and adds their names to the same
            // passed list.
            BossWaveSmoke.run(server, MobsNetwork.admin.zones(), passed::add);
            result.put("status", "PASS");
            result.put("checks", passed);
        } catch (Throwable e) {
            result.put("status", "FAIL");
            result.put("error", e.toString());
            result.put("checks", passed);
            ZianMobs.LOGGER.error("YOUER-UX-SMOKE FAILED", e);
        } finally {
            try {
                // A failure to deop is ignored so that it cannot stop the receipt from being
                // written.
                server.getPlayerList().deop(profile);
            } catch (Exception ignored) {
            }
            try {
                // Writes the receipt, pretty-printed, as youer-ux-result.json in the world folder.
                Files.writeString(server.getWorldPath(LevelResource.ROOT)
                        .resolve("youer-ux-result.json"),
                        new GsonBuilder().setPrettyPrinting().create()
                                .toJson(result));
            } catch (Exception writeError) {
                ZianMobs.LOGGER.error("Cannot write UX receipt", writeError);
            }
            // Requests shutdown without waiting for it, on pass and fail alike.
            server.halt(false);
        }
    }
}
