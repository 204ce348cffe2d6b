package com.prilefen.zianmobs.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.prilefen.zianmobs.ZianMobs;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Client end of every View payload. A "zonePreview" envelope stores or clears the zone outline and
 * leaves the open screen alone; anything else is a page for MobsScreens.
 */
public final class ZoneLines {
    /** The server clears it after 1200 ticks; the client drops it itself after 60 s. */
    private static final long LIFETIME_MS = 60_000L;
    private static JsonObject preview;
    private static long shownAt;

    private ZoneLines() {}

    public static void receive(String json) {
        // Runs as an enqueued task: a bad payload is logged, never thrown into the connection.
        try {
            JsonObject data = JsonParser.parseString(json).getAsJsonObject();
            if (data.has("zonePreview")) { preview = data.get("zonePreview").isJsonObject() ? data.getAsJsonObject("zonePreview") : null; shownAt = System.currentTimeMillis(); }
            else MobsScreens.accept(json);
        } catch (RuntimeException error) { ZianMobs.LOGGER.error("Vista de Zian Mobs no válida", error); }
    }

    /** The stored preview {dimension, id, first, second, points[, center]}, or null. */
    public static JsonObject preview() { return preview; }

    /** Blue block box from min(first, second) to max(first, second) + 1, gold markers on the points and the centre. */
    static void render(RenderLevelStageEvent event) {
        Minecraft mc = Minecraft.getInstance();
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS || preview == null || mc.level == null
            || !mc.level.dimension().location().toString().equals(preview.get("dimension").getAsString())) return;
        JsonObject first = preview.getAsJsonObject("first"), second = preview.getAsJsonObject("second");
        Vec3 camera = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer lines = buffers.getBuffer(RenderType.lines());
        pose.pushPose(); pose.translate(-camera.x, -camera.y, -camera.z);
        LevelRenderer.renderLineBox(pose, lines, Math.floor(Math.min(x(first), x(second))), Math.floor(Math.min(y(first), y(second))), Math.floor(Math.min(z(first), z(second))),
            Math.floor(Math.max(x(first), x(second))) + 1, Math.floor(Math.max(y(first), y(second))) + 1, Math.floor(Math.max(z(first), z(second))) + 1, 0.25F, 0.55F, 1.0F, 1.0F);
        for (JsonElement point : preview.getAsJsonArray("points")) marker(pose, lines, point.getAsJsonObject());
        if (preview.has("center")) marker(pose, lines, preview.getAsJsonObject("center"));
        pose.popPose();
        buffers.endBatch(RenderType.lines());
    }

    private static void marker(PoseStack pose, VertexConsumer lines, JsonObject point) {
        LevelRenderer.renderLineBox(pose, lines, x(point) - 0.3, y(point), z(point) - 0.3, x(point) + 0.3, y(point) + 1.8, z(point) + 0.3, 1.0F, 0.78F, 0.2F, 1.0F);
    }

    private static double x(JsonObject point) { return point.get("x").getAsDouble(); }
    private static double y(JsonObject point) { return point.get("y").getAsDouble(); }
    private static double z(JsonObject point) { return point.get("z").getAsDouble(); }

    /** Safety net for a lost clear message. */
    static void tick(ClientTickEvent.Post event) { if (preview != null && System.currentTimeMillis() - shownAt > LIFETIME_MS) preview = null; }

    static void loggingOut(ClientPlayerNetworkEvent.LoggingOut event) { preview = null; }
}
