/*
 * Checks a preview request, sends the zone geometry to the client as a JSON view, and keeps one
 * expiring view per player UUID. show records the view. tick hides any view whose player has left,
 * lost admin permission, died, changed dimension or passed the expiry tick. hide forgets the view
 * and sends a null zonePreview, which clears it on the client.
 */
package com.prilefen.zianmobs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.prilefen.zianmobs.core.Definitions;
import com.prilefen.zianmobs.permission.MobsPermissions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** Temporary spatial preview of a zone, shown to the administrator who opened it. */
public final class ZonePreview {
    /**
     * Compared in squared form against distanceToSqr, so the limit is 65,536.
     */
    private static final double MAX_DISTANCE = 256.0;
    /**
     * 1200 ticks, which is 60 seconds at 20 ticks per second.
     */
    private static final int DURATION_TICKS = 60 * 20;
    /**
     * Holds one view per player; showing again overwrites the earlier entry and its expiry.
     */
    private final Map<UUID, View> views = new HashMap<>();

    public void show(ServerPlayer player, String dimension, Definitions.Point first,
                     Definitions.Point second, List<Definitions.Point> points) {
        // Same as the full overload, with no center.
        show(player, dimension, first, second, points, null);
    }

    public void show(ServerPlayer player, String dimension, Definitions.Point first,
                     Definitions.Point second, List<Definitions.Point> points,
                     Definitions.Point center) {
        if (!MobsPermissions.allows(player, "admin")) {
            throw new IllegalArgumentException("Necesitas permiso de administrador");
        }
        if (!player.serverLevel().dimension().location().toString().equals(dimension)) {
            throw new IllegalArgumentException("Debes estar en el mundo de esta zona");
        }
        // Midpoint of the two corners on x and z; for example, first.x 0 and second.x 100 give cx
        // 50.
        double cx = (first.x() + second.x()) / 2.0;
        double cz = (first.z() + second.z()) / 2.0;
        // Using the player's own Y makes this a horizontal distance check only.
        if (player.distanceToSqr(cx, player.getY(), cz) > MAX_DISTANCE * MAX_DISTANCE) {
            throw new IllegalArgumentException("Acércate a menos de 256 bloques de la zona");
        }
        JsonObject payload = new JsonObject();
        JsonObject data = new JsonObject();
        data.addProperty("dimension", dimension);
        data.addProperty("id", "Zona de aparición");
        Gson gson = new Gson();
        data.add("first", gson.toJsonTree(first));
        data.add("second", gson.toJsonTree(second));
        data.add("points", gson.toJsonTree(points));
        if (center != null) {
            data.add("center", gson.toJsonTree(center));
        }
        payload.add("zonePreview", data);
        MobsNetwork.send(player, new MobsNetwork.JsonView(payload.toString()));
        // Expiry is an absolute server tick; for example, tick 5000 gives 6200.
        views.put(player.getUUID(), new View(dimension, player.server.getTickCount() + DURATION_TICKS));
        player.sendSystemMessage(Component.literal(
                "Vista de zona: 60 s · contorno azul · apariciones doradas. " +
                        "Puedes cerrar el panel para construir.").withStyle(ChatFormatting.GOLD));
    }

    public void hide(UUID player) {
        // The state is dropped even for an offline player; the clear message goes out only when
        // the player is online.
        views.remove(player);
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            ServerPlayer owner = server.getPlayerList().getPlayer(player);
            if (owner != null) MobsNetwork.send(owner,
                    new MobsNetwork.JsonView("{\"zonePreview\":null}"));
        }
    }

    public void clear() {
        // Iterates over a copy, because hide removes entries from views.
        for (UUID id : List.copyOf(views.keySet())) hide(id);
        views.clear();
    }

    boolean active(UUID player) { return views.containsKey(player); }

    public void tick(MinecraftServer server) {
        // Iterates over a snapshot so that hide can remove entries without disturbing the loop.
        for (Map.Entry<UUID, View> entry : List.copyOf(views.entrySet())) {
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            View view = entry.getValue();
            // Any one of these conditions hides the view.
            if (player == null
                    || !MobsPermissions.allows(player, "admin")
                    || !player.isAlive()
                    || server.getTickCount() >= view.expires
                    || !player.serverLevel().dimension().location().toString().equals(view.dimension)) {
                hide(entry.getKey());
            }
        }
    }

    private record View(String dimension, int expires) {
    }
}
