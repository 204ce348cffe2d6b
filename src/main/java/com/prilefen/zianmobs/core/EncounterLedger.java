package com.prilefen.zianmobs.core;

import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The current run of each zone, kept in one JSON file. Every change is written before the call
 * returns, so a new instance over the same file reads the same runs. Several instances may share a
 * file; only the one that changes runs should write.
 */
public final class EncounterLedger {
  public enum Phase { ACTIVE, WAITING, COMPLETE, CANCELLED, REVIEW }

  /** One mob of the current stage: entity UUID, mob spec id and spawn point. */
  public record Spawn(UUID uuid, String template, Definitions.Point point, boolean defeated) {}

  /**
   * wave is the 1-based stage and readyAt an epoch-millisecond deadline. baseMobs is 1..3 for a POOL
   * stage, else 0, and scaledPlayers the head count it was last scaled for.
   */
  public record Run(UUID uuid, String zone, int wave, Phase phase, long readyAt, List<Spawn> spawns, Set<UUID> players, int baseMobs, int scaledPlayers) {
    public Run { spawns = spawns == null ? List.of() : List.copyOf(spawns); players = players == null ? Set.of() : Set.copyOf(players); }
    public Run(UUID uuid, String zone, int wave, Phase phase, long readyAt, List<Spawn> spawns, Set<UUID> players) { this(uuid, zone, wave, phase, readyAt, spawns, players, 0, 0); }
  }

  private record Stored(int schema, Map<String, Run> runs) {}

  private final Path file;
  private final Map<String, Run> runs = new LinkedHashMap<>();

  /** A missing file is an empty ledger; a corrupt one throws. */
  public EncounterLedger(Path file) throws Exception {
    this.file = file;
    var stored = AtomicJson.read(file, Stored.class, new Stored(1, Map.of()));
    if (stored.schema() != 1 || stored.runs() == null) throw new IllegalArgumentException("Registro de encuentros inválido");
    runs.putAll(stored.runs());
  }

  public Run get(String zone) { return runs.get(zone); }
  public Collection<Run> all() { return List.copyOf(runs.values()); }

  /** Replaces the zone's run. The file is written first, so a failed write leaves this ledger unchanged. */
  public void put(Run run) throws Exception {
    var next = new LinkedHashMap<>(runs); next.put(run.zone(), run); AtomicJson.write(file, new Stored(1, next)); runs.put(run.zone(), run);
  }

  /**
   * Marks slot mob of the zone's ACTIVE run as defeated. When no slot is left the run waits
   * pauseSeconds for the next stage, or after the last stage completes and rests respawnSeconds.
   * False, with nothing recorded, when the run, phase or slot does not match.
   */
  public boolean defeated(String zone, UUID run, UUID mob, int totalStages, int pauseSeconds, int respawnSeconds, long now) throws Exception {
    var current = runs.get(zone);
    if (current == null || !current.uuid().equals(run) || current.phase() != Phase.ACTIVE
        || current.spawns().stream().noneMatch(s -> s.uuid().equals(mob) && !s.defeated())) return false;
    var spawns = current.spawns().stream().map(s -> s.uuid().equals(mob) ? new Spawn(s.uuid(), s.template(), s.point(), true) : s).toList();
    boolean cleared = spawns.stream().allMatch(Spawn::defeated), last = current.wave() >= totalStages;
    put(new Run(current.uuid(), zone, current.wave(), !cleared ? Phase.ACTIVE : last ? Phase.COMPLETE : Phase.WAITING,
        !cleared ? current.readyAt() : now + (last ? respawnSeconds : pauseSeconds) * 1000L,
        spawns, current.players(), current.baseMobs(), current.scaledPlayers()));
    return true;
  }

  /** A WAITING run moves by the pause change and a COMPLETE run by the respawn change; others stay. */
  public void updateWait(String zone, int oldPause, int newPause, int oldRespawn, int newRespawn) throws Exception {
    var run = runs.get(zone); if (run == null) return;
    long shift = run.phase() == Phase.WAITING ? (newPause - oldPause) * 1000L : run.phase() == Phase.COMPLETE ? (newRespawn - oldRespawn) * 1000L : 0;
    if (shift != 0) put(new Run(run.uuid(), run.zone(), run.wave(), run.phase(), run.readyAt() + shift, run.spawns(), run.players(), run.baseMobs(), run.scaledPlayers()));
  }
}
