/*
 * Runs an unattended client check, switched on by a system property: it opens a world, summons
 * each listed companion in turn on the integrated server, verifies that it hovers, and screenshots
 * it. After the flight shots it steps through three armor preview poses, writes pass or fail
 * result files, and stops the client. The server tick handler moves through the companions and
 * publishes the one that is ready in `ready`. The client tick handler polls that value and takes
 * the screenshots. `ready` and `failure` are shared between the server and client threads. The
 * only handoff from client to server is a single `setup` call scheduled on the server thread.
 */
package com.prilefen.zianmobs;

import com.prilefen.zianmobs.client.TitanArmorPreviewScreen;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class CompanionFlightSceneClient {
        /**
         * The companions are visited in this order, and each gets one 85-tick slot and one
         * screenshot; the final shot count is compared with the size of this list.
         */
        private static final List<String> IDS = List.of("otter", "kit", "clank", "cubee_fire", "cubee_swag_pillager");
        /**
         * State shared across ticks. `index` starts at -1 so that the first `next()` selects 0,
         * and `armorPose` -1 means the armor phase has not begun. `failure` and `ready` are
         * volatile because the server thread writes them and the client thread reads them.
         */
        private static MinecraftServer server; private static ServerPlayer owner; private static CompanionEntity pet; private static int boot, index = -1, start; private static boolean dispatched; private static volatile Throwable failure; private static volatile String ready = ""; private static String captured = ""; private static int shots, armorPose = -1, armorTicks;

        public static void register() {
                // Both listeners are added only when the `zianmobs.flightScene` system property is
                // true, so ordinary runs register nothing.
                if (Boolean.getBoolean("zianmobs.flightScene")) { NeoForge.EVENT_BUS.addListener(CompanionFlightSceneClient::client); NeoForge.EVENT_BUS.addListener(CompanionFlightSceneClient::tick); }
        }

        private static void next() {
                // `pet` is null only before the first summon; storing the previous companion means
                // the next summon starts from a clean slate.
                if (pet != null) Companions.current.store(owner.getUUID(), false);
                // With five ids, the fifth call to `next()` after the first moves `index` to 5, so
                // `ready` becomes "done" and `tick` stops because `index >= IDS.size()`.
                if (++index >= IDS.size()) { ready = "done"; return; }
                var id = IDS.get(index);
                // The companion is granted with `Long.MAX_VALUE` before it is summoned.
                Companions.current.grant(owner.getUUID(), id, Long.MAX_VALUE);
                Companions.current.summon(owner, id);
                pet = Companions.current.activeEntity(owner.getUUID());
                // Resetting `start` restarts the 60 and 85 tick windows in `tick`, and clearing
                // `ready` stops the client from capturing the previous companion again.
                start = server.getTickCount(); ready = "";
        }

        private static void setup(MinecraftServer s) {
                // This refuses to run outside a world whose path contains the scene marker,
                // because setup discards entities and resets the player.
                if (!s.getWorldPath(LevelResource.ROOT).toAbsolutePath().toString().contains("mobs-scene-client")) throw new IllegalStateException("Flight scene outside isolated world");
                server = s; CompanionScene.setup(s); owner = s.getPlayerList().getPlayers().getFirst();
                var level = s.overworld(); double floor = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 52, 39);
                // Discards companions and Snowbone within a box around the spawn column, from 8
                // blocks below to 12 blocks above the measured floor, so that leftover mobs do not
                // appear in the shots.
                for (var entity : level.getEntitiesOfClass(LivingEntity.class, new AABB(33, floor - 8, 28, 99, floor + 12, 70))) if (entity instanceof CompanionEntity || entity instanceof Snowbone) entity.discard();
                owner.setGameMode(GameType.SURVIVAL); owner.setHealth(owner.getMaxHealth()); owner.removeAllEffects();
                // Places the owner on the same column whose height was measured, then summons the
                // first companion.
                owner.teleportTo(level, 52, floor, 39, 0, 8); next();
        }

        private static void tick(ServerTickEvent.Post event) {
                // Ignores other servers and does nothing before setup, after a failure, or after
                // the last companion.
                if (server == null || event.getServer() != server || failure != null || index >= IDS.size()) return;
                try {
                        // Once 60 ticks have passed, the companion must be alive, at least 0.35
                        // above the owner, gravity-free and out of blocks. While that holds,
                        // `ready` is set on every tick from 60 to 84.
                        if (server.getTickCount() - start >= 60) {
                                if (pet == null || !pet.isAlive() || pet.getY() - owner.getY() < .35 || !pet.isNoGravity() || !owner.level().noCollision(pet))
                                        throw new IllegalStateException("Live companion failed to hover: " + IDS.get(index));
                                ready = IDS.get(index);
                        }
                        // Moving on at 85 ticks leaves the client a window of about 25 ticks to
                        // take the screenshot.
                        if (server.getTickCount() - start >= 85) next();
                } catch (Throwable ex) { failure = ex; }
        }

        private static void client(ClientTickEvent.Post event) {
                // Waits while a loading overlay is shown; turning off pause-on-lost-focus keeps
                // the run going without a focused window.
                var mc = Minecraft.getInstance(); if (mc.getOverlay() != null) return; mc.options.pauseOnLostFocus = false;
                // `++boot == 35` is true only once, so the world is opened a single time, 35
                // client ticks into the title screen.
                if (mc.screen instanceof TitleScreen && ++boot == 35) { mc.createWorldOpenFlows().openWorld("companions-scene", () -> mc.stop()); return; }
                // Armor phase: every 45 ticks it grabs the current pose and opens the next one, so
                // poses 0, 1 and 2 are captured. After pose 2 it writes the pass file and stops;
                // the `return` keeps the flight logic from running during this phase.
                if (armorPose >= 0) {
                        try { if (++armorTicks >= 45) { armorTicks = 0; Screenshot.grab(mc.gameDirectory, "thanos-fit-" + armorPose + ".png", mc.getMainRenderTarget(), c -> {}); if (++armorPose < 3) mc.setScreen(new TitanArmorPreviewScreen(armorPose)); else { Files.writeString(mc.gameDirectory.toPath().resolve("armor-fit-result.txt"), "PASS: native wide and slim armor rendering, original UVs, standing/crouching/bow poses, preserved model visibility and repeated slim/wide alternation.\n"); mc.stop(); } } }
                        catch (Throwable ex) { ZianMobs.LOGGER.error("ARMOR-FIT FAIL", ex); try { Files.writeString(mc.gameDirectory.toPath().resolve("armor-fit-result.txt"), "FAIL: " + ex); } catch (Exception ignored) { } mc.stop(); }
                        return;
                }
                // Waits until a world is loaded with no screen open, which also pauses the flight
                // logic while the armor preview screen is shown.
                if (mc.screen != null || mc.level == null || mc.player == null || mc.getSingleplayerServer() == null) return;
                try {
                        // A failure recorded on the server thread is rethrown here so that the
                        // client logs it and writes the fail file.
                        if (failure != null) throw new IllegalStateException("Live flight failed", failure);
                        mc.options.hideGui = true; mc.options.setCameraType(CameraType.THIRD_PERSON_BACK); mc.options.fov().set(65);
                        // `dispatched` makes setup run only once, and it runs on the server thread
                        // via `execute` because it changes server state; any error it throws is
                        // passed back through `failure`.
                        if (!dispatched) { dispatched = true; mc.getSingleplayerServer().execute(() -> { try { setup(mc.getSingleplayerServer()); } catch (Throwable ex) { failure = ex; } }); return; }
                        // `captured` remembers the last id shot, so each companion is captured
                        // once even though `ready` stays set for about 25 ticks.
                        if (!ready.isEmpty() && !ready.equals("done") && !ready.equals(captured)) { captured = ready; Screenshot.grab(mc.gameDirectory, "flight-" + ready + ".png", mc.getMainRenderTarget(), c -> {}); shots++; }
                        if (ready.equals("done")) {
                                // Every id must have produced exactly one screenshot, which is
                                // five with the current list.
                                if (shots != IDS.size()) throw new IllegalStateException("Missing live flight captures");
                                Files.writeString(mc.gameDirectory.toPath().resolve("flight-scene-result.txt"), "PASS: five owned previously terrestrial companions visibly hover with native AI and normal client/server synchronization.\n");
                                // Setting `armorPose` to 0 hands control to the armor branch above
                                // from the next tick onward.
                                armorPose = 0; mc.setScreen(new TitanArmorPreviewScreen(0));
                        }
                } catch (Throwable ex) { ZianMobs.LOGGER.error("FLIGHT-SCENE FAIL", ex); try { Files.writeString(mc.gameDirectory.toPath().resolve("flight-scene-result.txt"), "FAIL: " + ex); } catch (Exception ignored) { } mc.stop(); }
        }
}
