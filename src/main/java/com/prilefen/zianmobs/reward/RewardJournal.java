package com.prilefen.zianmobs.reward;

import com.prilefen.zianmobs.core.AtomicJson;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * Durable reward claims in one JSON file. Several journals may be open on the same file in one JVM,
 * so every call reads the file again and every change is written atomically before it returns; a
 * JVM-wide lock keeps two read-modify-write cycles from interleaving.
 */
public final class RewardJournal {
	private record Resolution(UUID claim, int part, UUID actor, String resolution, String evidence, long at) {}

	private record Data(List<RewardClaim> claims, List<Resolution> resolutions) {
		Data { claims = List.copyOf(claims == null ? List.of() : claims); resolutions = List.copyOf(resolutions == null ? List.of() : resolutions); }
	}

	private static final Object LOCK = new Object();
	private final Path file;

	private RewardJournal(Path file) { this.file = file; }

	/** Reads the file once so a corrupt journal fails here rather than on first use. */
	public static RewardJournal open(Path file) throws Exception { RewardJournal journal = new RewardJournal(file); journal.read(); return journal; }

	private Data read() throws Exception { return AtomicJson.read(file, Data.class, new Data(List.of(), List.of())); }

	private List<RewardClaim> claims() {
		try { synchronized (LOCK) { return read().claims(); } }
		catch (Exception error) { throw new IllegalStateException("No se pueden leer las recompensas", error); }
	}

	/** The owner's claims in reservation order. */
	public List<RewardClaim> forPlayer(UUID owner) { return claims().stream().filter(claim -> claim.owner().equals(owner)).toList(); }

	public RewardClaim get(UUID owner, UUID claim) { return claims().stream().filter(c -> c.owner().equals(owner) && c.id().equals(claim)).findFirst().orElse(null); }

	public RewardClaim latest(UUID owner, String key) { return forPlayer(owner).stream().filter(claim -> claim.trainer().equals(key)).reduce((first, second) -> second).orElse(null); }

	/** One PENDING part per item (and one for coins); a claim with no parts needs allowEmpty. Claim ids are unique. */
	public void reserveAt(UUID owner, String key, RewardDefinition def, long createdAt, UUID claimId, boolean allowEmpty) throws Exception {
		ArrayList<RewardClaim.Part> parts = new ArrayList<>();
		for (String item : def.items()) parts.add(new RewardClaim.Part(RewardClaim.Kind.ITEM, item, RewardClaim.Phase.PENDING, ""));
		if (def.coins() > 0) parts.add(new RewardClaim.Part(RewardClaim.Kind.COINS, Long.toString(def.coins()), RewardClaim.Phase.PENDING, ""));
		if (parts.isEmpty() && !allowEmpty) throw new IllegalArgumentException("La recompensa no contiene nada");
		RewardClaim claim = new RewardClaim(claimId, owner, Objects.requireNonNull(key, "key"), createdAt, parts);
		synchronized (LOCK) {
			Data data = read();
			if (data.claims().stream().anyMatch(c -> c.id().equals(claimId))) throw new IllegalArgumentException("Entrega duplicada");
			ArrayList<RewardClaim> claims = new ArrayList<>(data.claims()); claims.add(claim);
			AtomicJson.write(file, new Data(claims, data.resolutions()));
		}
	}

	/** Moves one part forward: PENDING → APPLYING, then APPLYING → APPLIED or REVIEW_REQUIRED. */
	public void phase(UUID claim, int partIndex, RewardClaim.Phase next, String note) throws Exception {
		synchronized (LOCK) {
			Data data = read(); int at = index(data, claim, null);
			RewardClaim.Phase current = part(data.claims().get(at), partIndex).phase();
			boolean allowed = switch (next) { case APPLYING -> current == RewardClaim.Phase.PENDING; case APPLIED, REVIEW_REQUIRED -> current == RewardClaim.Phase.APPLYING; default -> false; };
			if (!allowed) throw new IllegalArgumentException("Cambio de estado no permitido: " + current + " → " + next);
			AtomicJson.write(file, new Data(replace(data, at, partIndex, next, note), data.resolutions()));
		}
	}

	/** Closes a REVIEW_REQUIRED part as RESOLVED and records who did it and why. Adds no items. */
	public void resolve(UUID owner, UUID claim, int partIndex, UUID actor, String resolution, String evidence) throws Exception {
		synchronized (LOCK) {
			Data data = read(); int at = index(data, claim, owner);
			if (part(data.claims().get(at), partIndex).phase() != RewardClaim.Phase.REVIEW_REQUIRED) throw new IllegalArgumentException("Esa parte no espera revisión");
			ArrayList<Resolution> resolutions = new ArrayList<>(data.resolutions());
			resolutions.add(new Resolution(claim, partIndex, actor, resolution, evidence, System.currentTimeMillis()));
			AtomicJson.write(file, new Data(replace(data, at, partIndex, RewardClaim.Phase.RESOLVED, resolution + ": " + evidence), resolutions));
		}
	}

	private static int index(Data data, UUID claim, UUID owner) {
		for (int i = 0; i < data.claims().size(); i++) { RewardClaim c = data.claims().get(i); if (c.id().equals(claim) && (owner == null || c.owner().equals(owner))) return i; }
		throw new IllegalArgumentException("Entrega inexistente");
	}

	private static RewardClaim.Part part(RewardClaim claim, int index) {
		if (index < 0 || index >= claim.parts().size()) throw new IllegalArgumentException("Parte inexistente");
		return claim.parts().get(index);
	}

	private static List<RewardClaim> replace(Data data, int at, int partIndex, RewardClaim.Phase next, String note) {
		RewardClaim old = data.claims().get(at); ArrayList<RewardClaim.Part> parts = new ArrayList<>(old.parts());
		RewardClaim.Part part = parts.get(partIndex); parts.set(partIndex, new RewardClaim.Part(part.kind(), part.data(), next, note));
		ArrayList<RewardClaim> claims = new ArrayList<>(data.claims()); claims.set(at, new RewardClaim(old.id(), old.owner(), old.trainer(), old.created(), parts));
		return claims;
	}
}
