/*
 * Drives RewardDelivery.deliver over a two-item claim reserved in a fresh journal, using a Port
 * whose unavailable reason and apply outcomes are scripted per test. Parts already applied are
 * never applied again. An unavailable port leaves everything pending without calling apply. An
 * uncertain result or an exception sends a part to review for good, and a part found APPLYING on
 * entry goes to review without being applied.
 */
package com.prilefen.zianmobs.reward;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.List;
import java.util.UUID;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RewardDeliveryTest {
    private static final UUID OWNER = UUID.randomUUID();
    @TempDir Path dir;

    /** Answers apply with the queued outcomes in order: a Result, or an exception to throw. */
    private static final class Port implements RewardDelivery.Port {
        /**
         * outcomes is consumed front to back by apply, unavailable is returned as is for every
         * part, and applied counts apply calls so a test can prove that retries skip finished
         * parts.
         */
        final ArrayDeque<Object> outcomes = new ArrayDeque<>(); String unavailable; int applied;
        Port(Object... outcomes) { this.outcomes.addAll(List.of(outcomes)); }
        public String unavailable(RewardClaim.Part part) { return unavailable; }
        public RewardDelivery.Result apply(RewardClaim.Part part) throws Exception {
            // An exception in the queue is thrown rather than returned, which is how a failed
            // apply is scripted; an empty queue makes remove throw NoSuchElementException.
            applied++; Object next = outcomes.remove(); if (next instanceof Exception e) throw e; return (RewardDelivery.Result) next;
        }
    }

    private RewardJournal journal; private UUID id;

    /**
     * Runs one delivery pass and returns the phase of each part, read back from the journal.
     */
    private List<RewardClaim.Phase> deliver(Port port) throws Exception {
        RewardDelivery.deliver(journal, OWNER, id, port);
        return journal.get(OWNER, id).parts().stream().map(RewardClaim.Part::phase).toList();
    }

    /**
     * Each test gets a new journal file and a claim for OWNER under "mob.x" with two item parts in
     * order: diamonds, then stone.
     */
    private void reserve() throws Exception {
        journal = RewardJournal.open(dir.resolve("claims.json")); id = UUID.randomUUID();
        journal.reserveAt(OWNER, "mob.x", new RewardDefinition("", 0L, List.of("{id:\"minecraft:diamond\",count:3}", "{id:\"minecraft:stone\"}")), 1, id, false);
    }

    @Test void appliesEachPartOnceAndRetriesNeverRepeat() throws Exception {
        reserve(); Port port = new Port(RewardDelivery.Result.APPLIED, RewardDelivery.Result.APPLIED);
        assertEquals(List.of(RewardClaim.Phase.APPLIED, RewardClaim.Phase.APPLIED), deliver(port));
        assertTrue(journal.get(OWNER, id).complete());
        // A second pass over a complete claim makes no apply calls, so the count stays at 2.
        deliver(port); assertEquals(2, port.applied);
    }

    @Test void unavailableLeavesPartsPending() throws Exception {
        reserve(); Port port = new Port(); port.unavailable = "inventory_full";
        assertEquals(List.of(RewardClaim.Phase.PENDING, RewardClaim.Phase.PENDING), deliver(port));
        assertEquals(0, port.applied);
    }

    @Test void uncertainOrFailedApplyGoesToReviewAndIsNotRetried() throws Exception {
        // Part 0 answers UNCERTAIN and part 1 throws; both end REVIEW_REQUIRED, and a second pass
        // leaves applied at 2.
        reserve(); Port port = new Port(RewardDelivery.Result.UNCERTAIN, new IllegalStateException("guardado fallido"));
        assertEquals(List.of(RewardClaim.Phase.REVIEW_REQUIRED, RewardClaim.Phase.REVIEW_REQUIRED), deliver(port));
        assertTrue(journal.get(OWNER, id).review());
        deliver(port); assertEquals(2, port.applied);
    }

    @Test void partFoundApplyingOnEntryGoesToReview() throws Exception {
        // Part 0 is already APPLYING when delivery starts, so it moves to review without an apply
        // call, and only part 1 consumes the single queued APPLIED.
        reserve(); journal.phase(id, 0, RewardClaim.Phase.APPLYING, "");
        Port port = new Port(RewardDelivery.Result.APPLIED);
        assertEquals(List.of(RewardClaim.Phase.REVIEW_REQUIRED, RewardClaim.Phase.APPLIED), deliver(port));
        assertEquals(1, port.applied);
    }
}
