/*
 * Checks edit tokens. issue binds a token to a player, a section, an id, an issue time and a
 * revision object. consume returns the session only to that player, only for that identical
 * revision object, only once, and only before the token expires. remove drops a player's
 * outstanding tokens.
 */
package com.prilefen.zianmobs.core;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.junit.jupiter.api.Test;

class EditSessionsTest {
  final EditSessions sessions = new EditSessions();
  final UUID owner = UUID.randomUUID(), stranger = UUID.randomUUID();
  final Object revision = List.of();

  @Test void tokenIsSingleUseAndBoundToItsPlayerAndRevisionInstance() {
    var zone = sessions.issue(owner, "zone", "z1", 0, revision);
    var mob = sessions.issue(owner, "mob", "m1", 0, revision);
    assertThrows(IllegalArgumentException.class, () -> sessions.consume(stranger, zone.token(), 1, revision));
    // An equal but different object is another revision.
    assertThrows(IllegalArgumentException.class, () -> sessions.consume(owner, zone.token(), 1, new ArrayList<>()));
    var used = sessions.consume(owner, zone.token(), 1, revision);
    assertEquals(List.of("zone", "z1"), List.of(used.section(), used.id()));
    assertThrows(IllegalArgumentException.class, () -> sessions.consume(owner, zone.token(), 2, revision));
    // Spending the zone token leaves the mob token issued to the same player usable.
    assertEquals("m1", sessions.consume(owner, mob.token(), 2, revision).id());
  }

  @Test void expiredOrRemovedTokensAreRefused() {
    var fresh = sessions.issue(owner, "loot", "l1", 0, revision);
    var stale = sessions.issue(owner, "loot", "l1", 0, revision);
    // A token issued at time 0 still works at 29 minutes and is refused at 31, so its lifetime
    // ends somewhere between the two.
    assertEquals("l1", sessions.consume(owner, fresh.token(), 29 * 60_000L, revision).id());
    assertThrows(IllegalArgumentException.class, () -> sessions.consume(owner, stale.token(), 31 * 60_000L, revision));
    var loggedOut = sessions.issue(owner, "loot", "l1", 0, revision);
    // remove takes the player rather than a token, and the token issued just before is then
    // refused.
    sessions.remove(owner);
    assertThrows(IllegalArgumentException.class, () -> sessions.consume(owner, loggedOut.token(), 1, revision));
  }
}
