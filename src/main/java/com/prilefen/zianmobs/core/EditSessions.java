package com.prilefen.zianmobs.core;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Single-use form tokens. A token opens exactly one action, by the player it was issued to, within
 * 30 minutes, while the caller's revision object is still the same instance. The server trusts the
 * stored section and id, never the client's.
 */
public final class EditSessions {
  private static final long LIFETIME = 30 * 60_000L;

  public record Session(UUID token, UUID player, String section, String id, long issued, Object revision) {}

  private final Map<UUID, Session> sessions = new HashMap<>();

  /** Earlier tokens of the same player stay valid. */
  public Session issue(UUID player, String section, String id, long now, Object revision) {
    expire(now);
    var session = new Session(UUID.randomUUID(), player, section, id, now, revision);
    sessions.put(session.token(), session); return session;
  }

  /** Removes and returns the token's record; any mismatch throws and leaves it in place. */
  public Session consume(UUID player, UUID token, long now, Object revision) {
    expire(now);
    var session = sessions.get(token);
    if (session == null || !session.player().equals(player) || session.revision() != revision)
      throw new IllegalArgumentException("Formulario caducado; vuelve a abrirlo");
    sessions.remove(token); return session;
  }

  public void remove(UUID player) { sessions.values().removeIf(session -> session.player().equals(player)); }
  public void clear() { sessions.clear(); }

  private void expire(long now) { sessions.values().removeIf(session -> now - session.issued() > LIFETIME); }
}
