package com.prilefen.zianmobs.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Persisted zone-mob definitions. Component names are the JSON keys. Gson passes absent fields as
 * null, 0 or false, so the compact constructors turn null strings and collections into "" or empty
 * immutable copies.
 */
public final class Definitions {
  private static final Pattern ID = Pattern.compile("[a-z0-9_]{1,32}");

  /** Accepts 1 to 32 characters of a-z, 0-9 and _, for example "npc_centinela_carmesi". */
  public static void id(String id) {
    if (id == null || !ID.matcher(id).matches())
      throw new IllegalArgumentException("Identificador inválido: usa de 1 a 32 letras minúsculas, números o _");
  }

  public record Point(double x, double y, double z, float yaw) {}

  /** Applied for seconds * 20 ticks at the given amplifier. */
  public record Effect(String id, int amplifier, int seconds) {}

  /** equipment maps a slot name (mainhand, head…) to item SNBT; loot is "" or a loot id. */
  public record MobSpec(String id, String name, String entity, double health, double damage, double armor,
      double toughness, double knockback, List<Effect> effects, Map<String, String> equipment, String loot, boolean boss) {
    public MobSpec {
      Definitions.id(id); name = name == null ? id : name; loot = loot == null ? "" : loot;
      effects = effects == null ? List.of() : List.copyOf(effects); equipment = equipment == null ? Map.of() : Map.copyOf(equipment);
      // Negated so NaN fails too.
      if (!(health >= 1 && health <= 1024 && damage >= 0 && damage <= 128 && armor >= 0 && armor <= 30
          && toughness >= 0 && toughness <= 20 && knockback >= 0 && knockback <= 1))
        throw new IllegalArgumentException("Atributos fuera de rango: vida 1–1024, daño 0–128, armadura 0–30, dureza 0–20, empuje 0–1");
    }
  }

  /**
   * weight is a relative weight in selection tables and a percentage in independent ones. The
   * stack count is drawn from min..max, so min is at least 1.
   */
  public record LootEntry(String item, int weight, int min, int max) {
    public LootEntry {
      if (weight < 1 || weight > 10_000) throw new IllegalArgumentException("Peso de recompensa: 1–10000");
      if (min < 1 || min > max) throw new IllegalArgumentException("Cantidad inválida: 1 ≤ mínimo ≤ máximo");
    }
  }

  /**
   * category is "MOB" or "CHEST". A non-empty table names a vanilla loot table and rolls caps its
   * stacks; otherwise rolls is the number of weighted picks. entries may be empty.
   */
  public record LootSpec(String id, String category, int rolls, List<LootEntry> entries, String table, boolean independent) {
    public LootSpec {
      Definitions.id(id); category = category == null ? "MOB" : category; table = table == null ? "" : table;
      entries = entries == null ? List.of() : List.copyOf(entries);
      if (rolls < 1) throw new IllegalArgumentException("Tiradas: mínimo 1");
    }
    public LootSpec(String id, String category, int rolls, List<LootEntry> entries, String table) { this(id, category, rolls, entries, table, false); }
  }

  public enum StageKind { WAVE, BOSS }
  public enum Population { EXACT, POOL }

  /** EXACT spawns the team one mob each; POOL draws a scaled number of mobs from the team. */
  public record EncounterStage(StageKind kind, List<String> team, Population population) {
    public EncounterStage {
      population = population == null ? Population.EXACT : population;
      if (kind == null || team == null || team.isEmpty()) throw new IllegalArgumentException("Cada etapa necesita al menos una criatura");
      if (kind == StageKind.BOSS && team.size() != 1) throw new IllegalArgumentException("Una etapa de jefe tiene exactamente un jefe");
      team = List.copyOf(team);
    }
    public EncounterStage(StageKind kind, List<String> team) { this(kind, team, Population.EXACT); }
  }

  /**
   * stages == null is a legacy plan: waves stages of team (or the waveTeams row when set), then
   * boss when not empty. Otherwise stages is the ordered plan and team, waves, boss and waveTeams
   * are kept only as stored. Stage numbers are 1-based.
   */
  public record ZoneSpec(String id, String dimension, Point first, Point second, List<Point> points, List<String> team,
      int waves, int pauseSeconds, int respawnSeconds, String completionLoot, boolean enabled,
      Point center, int radiusX, int radiusZ, int above, int below, String name, String boss,
      List<List<String>> waveTeams, List<EncounterStage> stages, boolean autoSpawn) {
    public ZoneSpec {
      Definitions.id(id); points = points == null ? List.of() : List.copyOf(points); team = team == null ? List.of() : List.copyOf(team);
      completionLoot = completionLoot == null ? "" : completionLoot; name = name == null ? id : name; boss = boss == null ? "" : boss;
      waveTeams = waveTeams == null ? List.of() : waveTeams.stream().map(List::copyOf).toList();
      if (stages != null) stages = List.copyOf(stages);
      // An empty plan is allowed only on a disabled zone, which never starts.
      if (enabled && stages != null && stages.isEmpty()) throw new IllegalArgumentException("Añade al menos una etapa antes de activar la zona");
    }
    public ZoneSpec(String id, String dimension, Point first, Point second, List<Point> points, List<String> team,
        int waves, int pauseSeconds, int respawnSeconds, String completionLoot, boolean enabled,
        Point center, int radiusX, int radiusZ, int above, int below, String name) {
      this(id, dimension, first, second, points, team, waves, pauseSeconds, respawnSeconds, completionLoot, enabled,
          center, radiusX, radiusZ, above, below, name, "", List.of(), null, false);
    }
    public ZoneSpec(String id, String dimension, Point first, Point second, List<Point> points, List<String> team,
        int waves, int pauseSeconds, int respawnSeconds, String completionLoot, boolean enabled) {
      this(id, dimension, first, second, points, team, waves, pauseSeconds, respawnSeconds, completionLoot, enabled, null, 0, 0, 0, 0, id);
    }

    /** Stage teams first, then team, waveTeams and boss, without repeats. */
    public Set<String> referencedMobs() {
      var ids = new LinkedHashSet<String>(); if (stages != null) for (var stage : stages) ids.addAll(stage.team());
      ids.addAll(team); waveTeams.forEach(ids::addAll); if (!boss.isEmpty()) ids.add(boss);
      return Collections.unmodifiableSet(ids);
    }

    /** Block-inclusive: corners y 200 and 204 hold every y in [200, 205). */
    public boolean contains(String dimension, double x, double y, double z) {
      return this.dimension.equals(dimension) && within(x, first.x(), second.x()) && within(y, first.y(), second.y()) && within(z, first.z(), second.z());
    }
    private static boolean within(double v, double a, double b) { return v >= Math.floor(Math.min(a, b)) && v < Math.floor(Math.max(a, b)) + 1; }

    public int totalStages() { return stages != null ? stages.size() : waves + (boss.isEmpty() ? 0 : 1); }
    public int waveCount() { return stages != null ? (int) stages.stream().filter(s -> s.kind() == StageKind.WAVE).count() : waves; }
    public boolean bossStage(int stage) {
      return stages != null ? stage >= 1 && stage <= stages.size() && stages.get(stage - 1).kind() == StageKind.BOSS : !boss.isEmpty() && stage == waves + 1;
    }
    /** A legacy wave uses its waveTeams row when that row exists and is not empty. */
    public List<String> teamForStage(int stage) {
      if (stages != null) return stages.get(stage - 1).team();
      if (stage > waves) return List.of(boss);
      return stage <= waveTeams.size() && !waveTeams.get(stage - 1).isEmpty() ? waveTeams.get(stage - 1) : team;
    }

    /** A wave reads "Oleada k de W", k counting WAVE stages only. Numbers outside the plan read "Etapa n". */
    public String stageLabel(int stage) {
      if (stage < 1 || stage > totalStages()) return "Etapa " + stage;
      if (bossStage(stage)) return stage == totalStages() ? "Jefe final" : "Jefe · etapa " + stage + " de " + totalStages();
      int k = 0; for (int i = 1; i <= stage; i++) if (!bossStage(i)) k++;
      return "Oleada " + k + " de " + waveCount();
    }

    /** The plan as stages; a legacy plan skips waves whose team is empty. */
    public List<EncounterStage> encounterStages() {
      if (stages != null) return stages;
      var result = new ArrayList<EncounterStage>();
      for (int i = 1; i <= waves; i++) if (!teamForStage(i).isEmpty()) result.add(new EncounterStage(StageKind.WAVE, teamForStage(i), Population.EXACT));
      if (!boss.isEmpty()) result.add(new EncounterStage(StageKind.BOSS, List.of(boss)));
      return List.copyOf(result);
    }

    /** Legacy zones only; a staged zone changes its plan through withStages. */
    public ZoneSpec plan(String boss, List<List<String>> waveTeams) {
      if (stages != null) throw new IllegalArgumentException("Cambia las etapas desde Zonas → Encuentro");
      return new ZoneSpec(id, dimension, first, second, points, team, waves, pauseSeconds, respawnSeconds, completionLoot, enabled,
          center, radiusX, radiusZ, above, below, name, boss, waveTeams, stages, autoSpawn);
    }

    /** waves is kept, so it may differ from the number of stages. */
    public ZoneSpec withStages(List<EncounterStage> stages) {
      return new ZoneSpec(id, dimension, first, second, points, team, waves, pauseSeconds, respawnSeconds, completionLoot, enabled,
          center, radiusX, radiusZ, above, below, name, boss, waveTeams, stages, autoSpawn);
    }
  }

  private Definitions() {}
}
