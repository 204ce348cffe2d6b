/*
 * Imports a JSON export of mobs, loot tables and zones into copies of the target maps and returns
 * the merged result as a Plan. Source ids that collide with existing ids are renamed. plan checks
 * the schema and size, then copies loot, then mobs, then zones. That order matters: each later
 * kind rewrites its references through the identifiers map that the earlier kinds filled. reserve
 * does all renaming, with one id set per kind, so imported entries never overwrite target entries
 * or each other.
 */
package com.prilefen.zianmobs.core;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

public final class ManagerCombatTransfer {
  /**
   * identifiers maps a kind-prefixed source id such as "mob:goblin" to the id it received. The
   * three counts are source mobs, carried loot tables and source zones.
   */
  public record Plan(Map<String, Definitions.MobSpec> mobs, Map<String, Definitions.LootSpec> loot,
      Map<String, Definitions.ZoneSpec> zones, Map<String, String> identifiers, int addedMobs, int addedLoot, int addedZones) {}

  private static final Gson GSON = new Gson();

  /**
   * Returns original if it is free. Otherwise it tries "mgr_" plus the first 23 characters, then
   * that prefix with _1, _2 and so on until unused, and adds the winner to used. Example: with
   * "goblin" and "mgr_goblin" taken, the result is "mgr_goblin_1".
   */
  private static String reserve(String original, Set<String> used) {
    Definitions.id(original);
    String candidate = original;
    int copy = 0;
    while (used.contains(candidate)) {
      String prefix = "mgr_" + original.substring(0, Math.min(original.length(), 23));
      candidate = prefix + (copy == 0 ? "" : "_" + copy);
      copy++;
    }
    used.add(candidate);
    return candidate;
  }

  public static Plan plan(JsonObject source,
      Map<String, Definitions.MobSpec> targetMobs,
      Map<String, Definitions.LootSpec> targetLoot,
      Map<String, Definitions.ZoneSpec> targetZones) {
    // Only schema versions 1 and 2 pass. The next check caps mobs and loot at 128 entries and
    // zones at 64.
    if (source.get("schema").getAsInt() != 1 && source.get("schema").getAsInt() != 2)
      throw new IllegalArgumentException("Versión de Manager no compatible");
    JsonObject sourceMobs = source.getAsJsonObject("mobs");
    JsonObject sourceLoot = source.getAsJsonObject("loot");
    JsonObject sourceZones = source.getAsJsonObject("zones");
    if (sourceMobs.size() > 128 || sourceLoot.size() > 128 || sourceZones.size() > 64)
      throw new IllegalArgumentException("Exportación demasiado grande");

    // Carries every table a mob or zone names, plus every table whose category is not CHEST, so
    // unreferenced CHEST tables are dropped. The sorted TreeSet fixes which table gets a contested
    // name.
    TreeSet<String> usedLoot = new TreeSet<>();
    for (var entry : sourceMobs.entrySet()) {
      Definitions.MobSpec spec = GSON.fromJson(entry.getValue(), Definitions.MobSpec.class);
      if (!spec.loot().isEmpty()) usedLoot.add(spec.loot());
    }
    for (var entry : sourceZones.entrySet()) {
      Definitions.ZoneSpec spec = GSON.fromJson(entry.getValue(), Definitions.ZoneSpec.class);
      if (!spec.completionLoot().isEmpty()) usedLoot.add(spec.completionLoot());
    }
    for (var entry : sourceLoot.entrySet()) {
      String category = entry.getValue().getAsJsonObject().get("category").getAsString();
      if (!category.equals("CHEST")) usedLoot.add(entry.getKey());
    }

    var mobs = new LinkedHashMap<>(targetMobs);
    var loot = new LinkedHashMap<>(targetLoot);
    var zones = new LinkedHashMap<>(targetZones);
    var identifiers = new LinkedHashMap<String, String>();
    var lootIds = new HashSet<>(loot.keySet());
    var mobIds = new HashSet<>(mobs.keySet());
    var zoneIds = new HashSet<>(zones.keySet());

    for (String oldId : usedLoot) {
      if (!sourceLoot.has(oldId))
        throw new IllegalArgumentException("Recompensa de Manager inexistente: " + oldId);
      Definitions.LootSpec spec = GSON.fromJson(sourceLoot.get(oldId), Definitions.LootSpec.class);
      if (!oldId.equals(spec.id()))
        throw new IllegalArgumentException("Referencia de recompensa inválida");
      String id = reserve(oldId, lootIds);
      identifiers.put("loot:" + oldId, id);
      loot.put(id, new Definitions.LootSpec(id, spec.category(), spec.rolls(), spec.entries(), spec.table(), spec.independent()));
    }

    // Mobs follow loot so that their loot field can be rewritten. That lookup cannot miss, because
    // every non-empty mob loot id went into usedLoot and was either imported or rejected above.
    for (String oldId : new TreeSet<>(sourceMobs.keySet())) {
      Definitions.MobSpec old = GSON.fromJson(sourceMobs.get(oldId), Definitions.MobSpec.class);
      if (!oldId.equals(old.id()))
        throw new IllegalArgumentException("Referencia de criatura inválida");
      String id = reserve(oldId, mobIds);
      identifiers.put("mob:" + oldId, id);
      mobs.put(id, new Definitions.MobSpec(id, old.name(), old.entity(), old.health(),
          old.damage(), old.armor(), old.toughness(), old.knockback(), old.effects(), old.equipment(),
          old.loot().isEmpty() ? "" : Objects.requireNonNull(identifiers.get("loot:" + old.loot())), old.boss()));
    }

    for (String oldId : new TreeSet<>(sourceZones.keySet())) {
      Definitions.ZoneSpec old = GSON.fromJson(sourceZones.get(oldId), Definitions.ZoneSpec.class);
      if (!oldId.equals(old.id()))
        throw new IllegalArgumentException("Referencia de zona inválida");
      String id = reserve(oldId, zoneIds);
      identifiers.put("zone:" + oldId, id);
      // A team member missing from the source export makes requireNonNull throw a
      // NullPointerException, not an IllegalArgumentException.
      List<String> team = old.team().stream()
          .map(mobId -> Objects.requireNonNull(identifiers.get("mob:" + mobId), "Criatura de Manager inexistente")).toList();
      var stages = new ArrayList<Definitions.EncounterStage>();
      // Builds one WAVE stage per wave, each with the whole team and POOL population. An empty
      // team yields no stages. The arguments after the completion loot are constants, not source
      // values.
      if (!team.isEmpty()) for (int wave = 0; wave < old.waves(); wave++)
        stages.add(new Definitions.EncounterStage(Definitions.StageKind.WAVE, team, Definitions.Population.POOL));
      zones.put(id, new Definitions.ZoneSpec(id, old.dimension(), old.first(), old.second(),
          old.points(), team, old.waves(), old.pauseSeconds(), old.respawnSeconds(),
          old.completionLoot().isEmpty() ? "" : Objects.requireNonNull(identifiers.get("loot:" + old.completionLoot())),
          false, old.center(), old.radiusX(), old.radiusZ(), old.above(), old.below(), old.name(), "", List.of(), stages, true));
    }
    // Map.copyOf makes the maps unmodifiable and does not keep insertion order. addedLoot counts
    // carried tables, not all source loot.
    return new Plan(Map.copyOf(mobs), Map.copyOf(loot), Map.copyOf(zones), Map.copyOf(identifiers),
        sourceMobs.size(), usedLoot.size(), sourceZones.size());
  }

  private ManagerCombatTransfer() {}
}
