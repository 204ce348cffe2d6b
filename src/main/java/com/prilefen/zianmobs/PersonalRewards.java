/*
 * Builds a per-player JSON view of open reward claims and handles claim requests sent back from
 * that view. show() fetches the player's incomplete claims and serializes the oldest 128. It then
 * stores a session holding a fresh random token, a two-minute expiry and the ids that may be
 * claimed. claim() consumes that session, checks the token and id against it, delegates the claim,
 * then renders the view again with a notice. Both maps are keyed by player UUID and shared across
 * calls, and forget and clear drop that state.
 */
package com.prilefen.zianmobs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prilefen.zianmobs.permission.MobsPermissions;
import com.prilefen.zianmobs.reward.RewardClaim;

import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class PersonalRewards {
    /**
     * The token must match for a claim to proceed; expires is an absolute time in milliseconds,
     * and ids holds only the claims not flagged for review.
     */
    private record Session(UUID token, long expires, Set<UUID> ids) {}
    private static final Map<UUID, Session> sessions = new HashMap<>();
    /**
     * Per player, the earliest time in milliseconds at which show may render again.
     */
    private static final Map<UUID, Long> requests = new HashMap<>();
    private PersonalRewards() {}
    /**
     * True only while the player's current session carries exactly this token; a consumed or
     * replaced session gives false.
     */
    public static boolean handles(ServerPlayer p, UUID token) { Session s = sessions.get(p.getUUID()); return s != null && s.token().equals(token); }
    public static void forget(UUID owner) { sessions.remove(owner); requests.remove(owner); }
    public static void clear() { sessions.clear(); requests.clear(); }
    public static void open(ServerPlayer p) { show(p, ""); }
    private static boolean allowed(ServerPlayer p) { return MobsPermissions.allows(p, "loot"); }

    private static void show(ServerPlayer p, String notice) {
        try {
            if (!allowed(p)) throw new IllegalArgumentException("No tienes acceso a las recompensas");
            long now = System.currentTimeMillis();
            // A render at t=1000 stores 1150, so an open at 1100 returns silently and one at 1150
            // proceeds.
            if (now < requests.getOrDefault(p.getUUID(), 0L)) return;
            requests.put(p.getUUID(), now + 150);
            List<RewardClaim> claims = MobsNetwork.admin.zones().rewards.forPlayer(p.getUUID());
            LinkedHashSet<UUID> ids = new LinkedHashSet<>();
            JsonArray rows = new JsonArray();
            // Only incomplete claims are listed, oldest first by created time and capped at 128
            // rows; claims past the cap are neither shown nor claimable in this session.
            for (RewardClaim claim : claims.stream().filter(c -> !c.complete()).sorted(Comparator.comparingLong(RewardClaim::created)).limit(128).toList()) {
                JsonObject row = new JsonObject(); row.addProperty("id", claim.id().toString());
                row.addProperty("reference", MobsNetwork.admin.zones().reference(p.getUUID(), claim.id()));
                row.addProperty("origin", claim.trainer()); row.addProperty("review", claim.review()); rows.add(row);
                // Rows under review are still displayed but kept out of the claimable set, so
                // claim() rejects them.
                if (!claim.review()) ids.add(claim.id());
            }
            UUID token = UUID.randomUUID();
            // Each render replaces the previous session, so any token sent earlier stops working.
            sessions.put(p.getUUID(), new Session(token, now + 120_000L, Set.copyOf(ids)));
            JsonObject view = new JsonObject(); view.addProperty("section", "personal_rewards");
            view.addProperty("token", token.toString()); view.addProperty("notice", notice); view.add("entries", rows);
            MobsNetwork.send(p, new MobsNetwork.JsonView(view.toString()));
        } catch (Exception error) {
            // Any failure here, including the permission check, is reported as a chat message
            // instead of a view; a null exception message falls back to a generic text.
            p.sendSystemMessage(Messages.format(Component.literal(error.getMessage() == null ? "No se pudieron consultar tus premios" : error.getMessage())));
        }
    }

    public static void claim(ServerPlayer p, UUID token, String operation, String json) {
        // The session is removed before any check, so each token works once; a wrong, expired or
        // replayed token leaves the player with no session and gets no reply.
        Session session = sessions.remove(p.getUUID());
        if (session == null || !session.token().equals(token) || session.expires() < System.currentTimeMillis()) return;
        String notice = "";
        try {
            if (!allowed(p) || !operation.equals("claim")) throw new IllegalArgumentException("Acción no permitida");
            // Malformed JSON, a missing id or a string that is not a UUID throws, and the
            // exception message becomes the notice.
            UUID id = UUID.fromString(JsonParser.parseString(json).getAsJsonObject().get("id").getAsString());
            if (!session.ids().contains(id)) throw new IllegalArgumentException("Este premio no pertenece a esta sesión o requiere revisión");
            MobsNetwork.admin.zones().claimPersonal(p, id);
            notice = "Estado actualizado. Las entregas en revisión no se repiten.";
        } catch (Exception error) { notice = error.getMessage() == null ? "No se pudo completar la entrega" : error.getMessage(); }
        // Removing the throttle entry lets show render immediately, issuing a new session and
        // token even when the claim failed.
        requests.remove(p.getUUID()); show(p, notice);
    }
}
