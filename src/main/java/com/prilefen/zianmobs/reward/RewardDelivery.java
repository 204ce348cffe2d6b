package com.prilefen.zianmobs.reward;

import java.util.UUID;

/**
 * Applies a claim's parts in order without ever applying one twice: a part is persisted as
 * APPLYING before port.apply runs, and a part found APPLYING on entry (a crash during apply) goes to
 * REVIEW_REQUIRED instead of being retried.
 */
public final class RewardDelivery {
	private RewardDelivery() {}

	public enum Result { APPLIED, UNCERTAIN }

	public interface Port {
		/** A reason code such as "inventory_full" when the part cannot be applied now, or null. */
		String unavailable(RewardClaim.Part part);
		Result apply(RewardClaim.Part part) throws Exception;
	}

	public static void deliver(RewardJournal journal, UUID owner, UUID claim, Port port) throws Exception {
		RewardClaim value = journal.get(owner, claim);
		if (value == null) return;
		for (int i = 0; i < value.parts().size(); i++) {
			RewardClaim.Part part = value.parts().get(i);
			if (part.phase() == RewardClaim.Phase.APPLYING) { journal.phase(claim, i, RewardClaim.Phase.REVIEW_REQUIRED, "Entrega interrumpida; no se repetirá automáticamente"); continue; }
			if (part.phase() != RewardClaim.Phase.PENDING) continue;
			// An unavailable part stops the delivery and stays PENDING, so later parts wait too.
			if (port.unavailable(part) != null) return;
			journal.phase(claim, i, RewardClaim.Phase.APPLYING, "Entregando");
			Result result;
			try { result = port.apply(part); }
			catch (Exception error) { journal.phase(claim, i, RewardClaim.Phase.REVIEW_REQUIRED, "Error al entregar (" + error + "); no se repetirá automáticamente"); continue; }
			if (result == Result.APPLIED) journal.phase(claim, i, RewardClaim.Phase.APPLIED, "Entregada");
			else journal.phase(claim, i, RewardClaim.Phase.REVIEW_REQUIRED, "Entrega incierta; no se repetirá automáticamente");
		}
	}
}
