/*
 * Checks the reward journal. reserveAt stores a claim of ordered parts for an owner and a source
 * key, and each part's phase only moves forward. A part needing review can be resolved by another
 * player. Every instance opened on the same file sees the others' writes immediately.
 */
package com.prilefen.zianmobs.reward;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RewardJournalTest {
    private static final UUID OWNER = UUID.randomUUID(), OTHER = UUID.randomUUID();
    @TempDir Path dir;

    /**
     * Wraps item NBT strings in a RewardDefinition whose other two fields are empty and zero.
     */
    private static RewardDefinition items(String... tags) { return new RewardDefinition("", 0L, List.of(tags)); }

    @Test void reservePhaseAndResolveRules() throws Exception {
        RewardJournal journal = RewardJournal.open(dir.resolve("claims.json")); UUID id = UUID.randomUUID();
        journal.reserveAt(OWNER, "mob.a", items("{id:\"minecraft:diamond\",count:3}", "{id:\"minecraft:stone\",count:1}"), 5, id, false);
        // latest finds the claim by owner and key; another owner sees it neither by key nor by id.
        RewardClaim claim = journal.latest(OWNER, "mob.a");
        assertEquals(id, claim.id());
        assertEquals("{id:\"minecraft:diamond\",count:3}", claim.parts().getFirst().data());
        assertTrue(claim.parts().stream().allMatch(p -> p.kind() == RewardClaim.Kind.ITEM && p.phase() == RewardClaim.Phase.PENDING));
        assertFalse(claim.complete() || claim.review());
        assertNull(journal.latest(OTHER, "mob.a")); assertNull(journal.get(OTHER, id));
        // Parts only move forward: no skipping APPLYING, no going back.
        assertThrows(IllegalArgumentException.class, () -> journal.phase(id, 0, RewardClaim.Phase.APPLIED, ""));
        // From APPLYING a part may go to REVIEW_REQUIRED; once there, going back to APPLYING is
        // refused and the claim reports review().
        journal.phase(id, 0, RewardClaim.Phase.APPLYING, "x"); journal.phase(id, 0, RewardClaim.Phase.REVIEW_REQUIRED, "incierto");
        assertThrows(IllegalArgumentException.class, () -> journal.phase(id, 0, RewardClaim.Phase.APPLYING, ""));
        assertTrue(journal.get(OWNER, id).review());
        // Only a REVIEW_REQUIRED part of the owner's own claim can be resolved.
        assertThrows(IllegalArgumentException.class, () -> journal.resolve(OWNER, id, 1, OTHER, "confirmed_compensated", "x"));
        assertThrows(IllegalArgumentException.class, () -> journal.resolve(OWNER, id, 2, OTHER, "confirmed_compensated", "x"));
        assertThrows(IllegalArgumentException.class, () -> journal.resolve(OTHER, id, 0, OTHER, "confirmed_compensated", "x"));
        assertThrows(IllegalArgumentException.class, () -> journal.resolve(OWNER, UUID.randomUUID(), 0, OTHER, "confirmed_compensated", "x"));
        // The resolver here is a different player from the owner and is accepted; the part becomes
        // RESOLVED and cannot be resolved a second time.
        journal.resolve(OWNER, id, 0, OTHER, "confirmed_compensated", "entregado a mano");
        assertEquals(RewardClaim.Phase.RESOLVED, journal.get(OWNER, id).parts().getFirst().phase());
        assertThrows(IllegalArgumentException.class, () -> journal.resolve(OWNER, id, 0, OTHER, "confirmed_compensated", "x"));
        // The claim counts as complete with part 0 RESOLVED and part 1 APPLIED, so a resolved part
        // counts as finished.
        journal.phase(id, 1, RewardClaim.Phase.APPLYING, ""); journal.phase(id, 1, RewardClaim.Phase.APPLIED, "");
        assertTrue(journal.get(OWNER, id).complete());
    }

    @Test void refusesDuplicateIdsAndEmptyDefinitionsUnlessAllowed() throws Exception {
        RewardJournal journal = RewardJournal.open(dir.resolve("claims.json")); UUID id = UUID.randomUUID();
        journal.reserveAt(OWNER, "zone.r", items("{id:\"minecraft:dirt\"}"), 1, id, false);
        // A claim id already in use is refused, even for another owner and key.
        assertThrows(IllegalArgumentException.class, () -> journal.reserveAt(OTHER, "zone.r", items("{id:\"minecraft:dirt\"}"), 2, id, false));
        // A definition with no items is refused unless the last flag allows it, and an allowed
        // empty claim is complete at once.
        assertThrows(IllegalArgumentException.class, () -> journal.reserveAt(OWNER, "mob.e", items(), 3, UUID.randomUUID(), false));
        journal.reserveAt(OWNER, "mob.e", items(), 3, UUID.randomUUID(), true);
        // forPlayer returns only the owner's claims, here in the order they were reserved.
        assertEquals(List.of("zone.r", "mob.e"), journal.forPlayer(OWNER).stream().map(RewardClaim::trainer).toList());
        assertTrue(journal.latest(OWNER, "mob.e").complete());
        assertTrue(journal.forPlayer(OTHER).isEmpty());
    }

    /**
     * Two instances opened before any write still see each other's reserve and phase changes, as
     * does a third opened afterwards, so no instance works from a stale copy.
     */
    @Test void instancesOnOneFileSeeEachOthersChanges() throws Exception {
        Path file = dir.resolve("claims.json");
        RewardJournal first = RewardJournal.open(file), second = RewardJournal.open(file); UUID id = UUID.randomUUID();
        first.reserveAt(OWNER, "mob.a", items("{id:\"minecraft:diamond\"}"), 1, id, false);
        assertEquals(id, second.forPlayer(OWNER).getFirst().id());
        second.phase(id, 0, RewardClaim.Phase.APPLYING, "");
        assertEquals(RewardClaim.Phase.APPLYING, first.get(OWNER, id).parts().getFirst().phase());
        assertEquals(RewardClaim.Phase.APPLYING, RewardJournal.open(file).get(OWNER, id).parts().getFirst().phase());
    }
}
