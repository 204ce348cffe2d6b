// Stand-in for the Minecraft 1.21.1 client launcher with NeoForge's mod loading: an integrated game on the console.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.arguments.DoubleArgumentType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Loads the mod the way NeoForge does (mod bus, @Mod constructors, registry and setup events), opens the world folder
 * as an integrated server with a flat stone floor (bound to the server-ip of a server.properties beside the world), joins
 * one local operator and ticks 20 times a second. Command lines
 * from standard input run as that player ("click <label>" presses a button of the open screen); what the player is
 * told and the title and buttons of each screen that opens are printed. "stop" or the end of input stops the server.
 */
public final class Main {
    /** The mod classes this host loads (a real loader finds them by their @Mod annotation). */
    static final List<String> MODS = List.of("com.prilefen.zianmobs.ZianMobs", "com.prilefen.zianmobs.client.ZianMobsClient");
    public final Minecraft minecraft; public final IntegratedServer server; public final ServerPlayer player;
    private final Consumer<String> out; private int told, warned; private Object shown; private List<String> buttons = List.of();

    public static void main(String[] args) throws Exception {
        var game = start(Path.of(args.length > 0 ? args[0] : "world"), System.out::println);
        var lines = new LinkedBlockingQueue<String>();
        var reader = new Thread(() -> { try (var in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) { for (String line; (line = in.readLine()) != null; ) lines.add(line); } catch (Exception ignored) { } lines.add("stop"); });
        reader.setDaemon(true); reader.start();
        while (game.server.isRunning()) {
            long next = System.currentTimeMillis() + 50;
            for (String line; (line = lines.poll()) != null; ) { if (line.isBlank()) continue; if (line.strip().equals("stop")) { game.server.halt(false); break; } if (line.startsWith("click ")) game.click(line.substring(6).strip()); else game.command(line.strip()); }
            if (game.server.isRunning()) game.tick(1);
            Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
        }
        game.stop();
    }

    private static boolean loaded;

    // Construction and the mod-bus events, in NeoForge's order.
    private static void load() throws Exception {
        FMLEnvironment.dist = Dist.CLIENT;
        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        for (String name : MODS) { var type = Class.forName(name); var mod = type.getAnnotation(Mod.class); if (mod != null && List.of(mod.dist()).contains(FMLEnvironment.dist)) type.getConstructor(IEventBus.class).newInstance(modBus); }
        // Registries in NeoForge's order: what items are built from comes before the items.
        var order = new ArrayList<Registry<?>>(List.of(BuiltInRegistries.DATA_COMPONENT_TYPE, BuiltInRegistries.ATTRIBUTE, BuiltInRegistries.MOB_EFFECT, BuiltInRegistries.ARMOR_MATERIAL));
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) if (!order.contains(registry)) order.add(registry);
        for (Registry<?> registry : order) modBus.post(new RegisterEvent(registry.key(), registry));
        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        for (var tab : BuiltInRegistries.CREATIVE_MODE_TAB) modBus.post(new BuildCreativeModeTabContentsEvent(tab, BuiltInRegistries.CREATIVE_MODE_TAB.getResourceKey(tab).orElseThrow(), new CreativeModeTab.ItemDisplayParameters(true, null)));
        modBus.post(new EntityRenderersEvent.RegisterRenderers()); modBus.post(new RegisterClientExtensionsEvent()); modBus.post(new FMLClientSetupEvent());
        loaded = true;
    }

    /** Loads the mod (once per process), opens the world and joins the local player "Dev" as an operator. */
    public static Main start(Path world, Consumer<String> out) throws Exception {
        if (!loaded) load();
        var minecraft = new Minecraft(world.toAbsolutePath().getParent().toFile()); FMLPaths.loadAbsolutePaths(minecraft.gameDirectory.toPath());
        var server = new IntegratedServer(minecraft, world); minecraft.doWorldLoad(server); ServerLifecycleHooks.setCurrentServer(server);
        // The address the server is bound to, read as a dedicated server reads server-ip: from server.properties, here beside the world.
        var settings = new Properties(); var file = world.toAbsolutePath().resolveSibling("server.properties");
        if (Files.isRegularFile(file)) try (var in = Files.newBufferedReader(file)) { settings.load(in); }
        server.setLocalIp(settings.getProperty("server-ip", ""));
        var overworld = server.overworld();
        for (int x = -48; x <= 48; x++) for (int z = -48; z <= 48; z++) overworld.setBlockAndUpdate(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState());
        overworld.setDefaultSpawnPos(new BlockPos(0, 64, 0), 0);
        // The one vanilla command the console game offers, to walk the player around: /tp <x> <y> <z>.
        server.getCommands().getDispatcher().register(Commands.literal("tp").requires(source -> source.hasPermission(2)).then(Commands.argument("x", DoubleArgumentType.doubleArg()).then(Commands.argument("y", DoubleArgumentType.doubleArg()).then(Commands.argument("z", DoubleArgumentType.doubleArg())
            .executes(c -> { c.getSource().getPlayerOrException().teleportTo(DoubleArgumentType.getDouble(c, "x"), DoubleArgumentType.getDouble(c, "y"), DoubleArgumentType.getDouble(c, "z")); return 1; })))));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));

        var profile = new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes(StandardCharsets.UTF_8)), "Dev");
        var player = new ServerPlayer(server, overworld, profile, ClientInformation.createDefault());
        player.moveTo(0.5, 64, 0.5, 0, 0);
        server.getPlayerList().op(profile);
        server.getPlayerList().placeNewPlayer(new Connection(PacketFlow.SERVERBOUND), player, CommonListenerCookie.createInitial(profile, false));
        NetworkRegistry.localPlayer = player;
        var connection = new ClientPacketListener(profile, server.registryAccess());
        minecraft.level = new ClientLevel(connection, Level.OVERWORLD);
        minecraft.player = new LocalPlayer(minecraft, minecraft.level, connection);
        var game = new Main(minecraft, server, player, out);
        game.report();
        return game;
    }

    private Main(Minecraft minecraft, IntegratedServer server, ServerPlayer player, Consumer<String> out) { this.minecraft = minecraft; this.server = server; this.player = player; this.out = out; }

    /** Runs one command line as the player, as if typed in chat. */
    public void command(String line) { server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line); report(); }

    /** Presses the first active button with this label on the open screen, as a click on it would. */
    public void click(String label) { if (minecraft.screen != null) for (var child : minecraft.screen.children()) if (child instanceof Button button && button.active && button.getMessage().getString().equals(label)) { button.onPress(); break; } report(); }

    /** Advances the server and the client by the given number of ticks; a client that stopped ends the integrated server. */
    public void tick(int ticks) { for (int i = 0; i < ticks && server.isRunning(); i++) { server.tickServer(() -> true); minecraft.tick(); report(); if (!minecraft.isRunning()) server.halt(false); } }

    /** Posts the stopping events, releases the world and closes the screen. */
    public void stop() { server.stopServer(); minecraft.setScreen(null); NetworkRegistry.localPlayer = null; ServerLifecycleHooks.setCurrentServer(null); }

    // Prints what the player was told since the last call, the title of a newly opened screen and its buttons when they change.
    private void report() {
        for (; told < player.systemMessages.size(); told++) out.accept("[chat] " + player.systemMessages.get(told).getString());
        for (; warned < player.actionBarMessages.size(); warned++) out.accept("[aviso] " + player.actionBarMessages.get(warned).getString());
        if (minecraft.screen != shown) { shown = minecraft.screen; buttons = List.of(); if (shown != null) out.accept("[pantalla] " + minecraft.screen.getTitle().getString()); }
        var now = shown == null ? List.<String>of() : minecraft.screen.children().stream().filter(child -> child instanceof Button button && button.active).map(child -> ((Button) child).getMessage().getString()).toList();
        if (!now.equals(buttons)) { buttons = now; out.accept("[botones] " + String.join(" | ", now)); }
    }
}
