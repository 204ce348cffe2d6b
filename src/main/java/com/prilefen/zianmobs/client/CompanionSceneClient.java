/*
 * Drives an automated in-game scene run when the zianmobs.scene system property is set and neither
 * the attack nor the flight scene property is. Each client tick first handles boot screens. It
 * dismisses the accessibility onboarding, waits 40 ticks on the title screen, then opens the
 * companions-scene world. Once in the world, it asks the integrated server thread to set up the
 * scene, then every 60 ticks grabs a screenshot and tells the server to switch to the next stage.
 * Errors thrown on the server thread are handed back through the volatile failure field and end
 * the run with a FAIL result file. With zianmobs.eyeFocus, only the listed stages run, and stages
 * 37 and up also check Titan state.
 */
package com.prilefen.zianmobs.client;

import com.prilefen.zianmobs.CompanionScene;
import com.prilefen.zianmobs.TitanAbilities;
import com.prilefen.zianmobs.ZianMobs;

import java.nio.file.Files;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.world.InteractionHand;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class CompanionSceneClient {
	/**
	 * Read once at class load; it picks between walking FOCUS_STAGES and running
	 * 0..CompanionScene.STAGES-1.
	 */
	private static final boolean FOCUS = Boolean.getBoolean("zianmobs.eyeFocus");
	/**
	 * In focus mode stage is an index into this array, and the array value is what goes to the
	 * server and into the file name, e.g. index 9 sends 29 and writes eyes-29.png.
	 */
	private static final int[] FOCUS_STAGES = {0,2,3,4,5,7,8,10,11,29,36,37,38,39};
	/**
	 * A stage of -1 means the server-side setup has not been scheduled yet.
	 */
	private static int ticks, stage = -1;
	private static int bootTicks;
	private static String lastScreen = "";
	/**
	 * Written inside lambdas run on the server thread and read on the client tick thread, hence
	 * volatile.
	 */
	private static volatile Throwable failure;
	public static void register() {
		if (!Boolean.getBoolean("zianmobs.scene") || Boolean.getBoolean("zianmobs.attackScene") || Boolean.getBoolean("zianmobs.flightScene")) return;
		NeoForge.EVENT_BUS.addListener(CompanionSceneClient::tick);
	}
	private static void tick(ClientTickEvent.Post event) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.getOverlay() == null && mc.screen != null) {
			String screen = mc.screen.getClass().getSimpleName();
			// Each distinct screen is logged and screenshotted only once, when it first appears.
			if (!lastScreen.equals(screen)) {
				lastScreen = screen;
				ZianMobs.LOGGER.info("Scene waiting on {}: {}", screen, mc.screen.getTitle().getString());
				Screenshot.grab(mc.gameDirectory, "boot-" + screen + ".png", mc.getMainRenderTarget(), c -> {});
			}
			if (screen.equals("AccessibilityOnboardingScreen")) {
				mc.options.onboardAccessibility = false;
				mc.options.save();
				mc.setScreen(new TitleScreen());
			} else if (screen.equals("TitleScreen") && ++bootTicks == 40) {
				mc.createWorldOpenFlows().openWorld("companions-scene", () -> mc.stop());
			}
			return;
		}
		// Stages only advance while in the world with no overlay or screen, so captures show the
		// world itself.
		if (mc.level == null || mc.player == null || mc.getSingleplayerServer() == null || mc.getOverlay() != null || mc.screen != null) return;
		try {
			if (!mc.gameDirectory.getAbsolutePath().contains("mobs-scene-client")) throw new IllegalStateException("Wrong scene profile");
			if (failure != null) throw new IllegalStateException("Server scene failed", failure);
			// Example: in focus mode at index 10 the value is 36, so the GUI shows; stage -1 is
			// clamped to index 0, giving 0 and a hidden GUI.
			mc.options.hideGui = (FOCUS ? FOCUS_STAGES[Math.max(0, stage)] : stage) < 33;
			mc.options.setCameraType(CameraType.FIRST_PERSON);
			mc.options.fov().set(60);
			IntegratedServer server = mc.getSingleplayerServer();
			if (stage == -1) {
				stage = 0;
				ticks = 0;
				// Setup runs on the server thread, and this tick returns so the first stage starts
				// counting on the next tick.
				server.execute(() -> { try { CompanionScene.setup(server); } catch (Throwable t) { failure = t; } });
				return;
			}
			// Releases the use key on every stage except 38, so a hold from stage 38 does not
			// carry over.
			if (FOCUS && FOCUS_STAGES[stage] != 38) mc.options.keyUse.setDown(false);
			if (FOCUS && FOCUS_STAGES[stage] == 38) {
				mc.options.keyUse.setDown(true);
				// The item is used only on the stage's first tick, and the held key keeps the use
				// going.
				if (ticks == 0) mc.gameMode.useItem(mc.player, InteractionHand.OFF_HAND);
			}
			if (++ticks < 60) return;
			if (FOCUS && FOCUS_STAGES[stage] == 38 && !mc.player.isUsingItem()) throw new IllegalStateException("Gauntlet blocking did not reach the client");
			ticks = 0;
			// Stage 38 must see the buff active and stages 37 and 39 inactive, checked against
			// both the player state and the off-hand item model.
			if (FOCUS && FOCUS_STAGES[stage] >= 37) {
				boolean active = FOCUS_STAGES[stage] == 38;
				if (TitanAbilities.awakened(mc.player) != active) throw new IllegalStateException("Titan buff state did not sync to client");
				TitanVisualSmoke.check(mc.getItemRenderer().getModel(mc.player.getOffhandItem(), mc.level, mc.player, 0), active);
			}
			Screenshot.grab(mc.gameDirectory, (FOCUS ? "eyes-" : "scene-") + (FOCUS ? FOCUS_STAGES[stage] : stage) + ".png", mc.getMainRenderTarget(), c -> ZianMobs.LOGGER.info("Scene image {}", c.getString()));
			// Once the stage counter passes the last stage the run writes PASS and stops;
			// otherwise the next stage is scheduled on the server.
			if (++stage >= (FOCUS ? FOCUS_STAGES.length : CompanionScene.STAGES)) {
				Files.writeString(mc.gameDirectory.toPath().resolve(FOCUS ? "eyes-result.txt" : "scene-result.txt"), FOCUS ? "PASS: shader comparison scene rendered with companion controls.\n" : "PASS: all 29 companion models and Snowbone rendered, walking and shooting clips, live randomized support with chat, immediate 32 block withdrawal and local revocation in isolated scene.\n");
				mc.stop();
			} else {
				int next = FOCUS ? FOCUS_STAGES[stage] : stage;
				server.execute(() -> { try { CompanionScene.stage(server, next); } catch (Throwable t) { failure = t; } });
			}
		} catch (Throwable ex) {
			ZianMobs.LOGGER.error("COMPANION-SCENE FAIL", ex);
			try { Files.writeString(mc.gameDirectory.toPath().resolve(FOCUS ? "eyes-result.txt" : "scene-result.txt"), "FAIL: " + ex); } catch (Exception ignored) {}
			mc.stop();
		}
	}
}
