package com.prilefen.zianmobs.reward;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * One durable reward for one owner. trainer is the reservation key ("mob.<uuid>", "zone.<run>").
 * Parts keep the reserved data byte for byte and move only forward through their phases.
 */
public record RewardClaim(UUID id, UUID owner, String trainer, long created, List<Part> parts) {
	public enum Kind { ITEM, COINS }

	/** PENDING → APPLYING → APPLIED, or APPLYING → REVIEW_REQUIRED → RESOLVED by an administrator. */
	public enum Phase { PENDING, APPLYING, REVIEW_REQUIRED, APPLIED, RESOLVED }

	/** note holds the text given with the last phase change. */
	public record Part(Kind kind, String data, Phase phase, String note) {
		public Part { Objects.requireNonNull(kind, "kind"); Objects.requireNonNull(phase, "phase"); data = data == null ? "" : data; note = note == null ? "" : note; }
	}

	public RewardClaim {
		Objects.requireNonNull(id, "id"); Objects.requireNonNull(owner, "owner");
		trainer = trainer == null ? "" : trainer; parts = List.copyOf(parts == null ? List.of() : parts);
	}

	/** Every part applied or resolved; a claim with no parts is complete. */
	public boolean complete() { return parts.stream().allMatch(part -> part.phase() == Phase.APPLIED || part.phase() == Phase.RESOLVED); }

	public boolean review() { return !complete() && parts.stream().anyMatch(part -> part.phase() == Phase.REVIEW_REQUIRED); }
}
