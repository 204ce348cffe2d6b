/*
 * Removes retired content from a saved zone configuration and reports which zones that touched.
 * The item checks take either a namespaced id or a serialized item and match it against the
 * retired item names. migrate copies the mob, loot and zone maps and drops mobs whose entity type
 * is retired. It strips retired items from loot entries and equipment, then rebuilds every zone so
 * references to removed mobs or loot are cleared. Zones whose content changed are disabled and
 * returned with the new config, while the input config's maps are only read.
 */
package com.prilefen.zianmobs;

import com.prilefen.zianmobs.core.Definitions;

import java.util.AbstractMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.nbt.TagParser;

/** Retires unavailable content from persisted data. */
public final class ContentRetirement {

    /**
     * Entries are bare item paths without a namespace; itemId supplies the "zianmobs:" prefix
     * check, so an entry only matches this mod's items.
     */
    public static final Set<String> ITEMS = Set.of("barrel_knight_helmet", "barrel_knight_chestplate", "carnivoret_weapon_set_chest", "carnivoret_weapon_set_key", "valentines_animated_weapon_and_tool_set_v1_chest", "kraber_sniper", "toffy_triforce", "valentines_animated_weapon_and_tool_set_v1_wing", "valentines_animated_weapon_and_tool_set_v1_quiver", "valentines_animated_weapon_and_tool_set_v1_quiver_self", "valentines_animated_weapon_and_tool_set_v1_grenade", "valentines_animated_weapon_and_tool_set_v1_key", "valentines_animated_weapon_and_tool_set_v1_wing_self",
            "armored_grub_spawn_egg", "goofy_goblin_spawn_egg", "carnivoret_weapon_set_chestplate", "carnivoret_weapon_set_leggings", "carnivoret_weapon_set_boots", "carnivoret_weapon_set_hat", "valentines_animated_weapon_and_tool_set_v1_helmet", "valentines_animated_weapon_and_tool_set_v1_helmet1", "valentines_animated_weapon_and_tool_set_v1_chestplate", "valentines_animated_weapon_and_tool_set_v1_leggings", "valentines_animated_weapon_and_tool_set_v1_boots",
            "toffy_link_hat", "toffy_link_tunic", "toffy_link_pants", "toffy_link_boots");

    /**
     * Unlike ITEMS these are full namespaced ids, because migrate compares them directly with each
     * mob's entity id.
     */
    public static final Set<String> ENTITIES = Set.of("zianmobs:goofy_goblin", "zianmobs:armored_grub");

    /**
     * The prefix must be present, so "zianmobs:kraber_sniper" is retired while a bare
     * "kraber_sniper" or one in another namespace is not; a null id throws.
     */
    public static boolean itemId(String id) {
        return id.startsWith("zianmobs:") && ITEMS.contains(id.substring("zianmobs:".length()));
    }

    /**
     * Any parse failure falls back to the empty string, which has no "zianmobs:" prefix and so
     * never counts as retired in itemId.
     */
    public static String serializedItemId(String snbt) {
        try {
            return TagParser.parseTag(snbt).getString("id");
        } catch (Exception exception) {
            return "";
        }
    }

    public static boolean itemTag(String snbt) {
        return itemId(serializedItemId(snbt));
    }

    /**
     * Result of migrate: the rebuilt config plus the ids of zones whose mobs or rewards changed.
     */
    public record Migration(Zones.Config config, Set<String> affectedZones) {
    }

    /**
     * The predicate decides which item ids count as retired in loot entries and mob equipment,
     * while mob removal always uses ENTITIES regardless of the predicate.
     */
    public static Migration migrate(Zones.Config before, Predicate<String> retired) {
        LinkedHashMap<String, Definitions.MobSpec> mobs = new LinkedHashMap<>(before.mobs());
        LinkedHashMap<String, Definitions.LootSpec> loot = new LinkedHashMap<>(before.loot());
        LinkedHashMap<String, Definitions.ZoneSpec> zones = new LinkedHashMap<>(before.zones());
        var affectedMobs = new HashSet<String>();
        // Removed mob ids are recorded so any zone still naming them is later marked as changed.
        mobs.entrySet().removeIf(entry -> {
            var remove = ENTITIES.contains(entry.getValue().entity());
            if (remove) {
                affectedMobs.add(entry.getKey());
            }
            return remove;
        });
        // Walks the original loot so the copy can be edited safely. A spec left with no entries
        // and no table is deleted, for example one whose only entry was a retired item. A spec
        // whose entries changed is replaced, and an untouched spec keeps its original object,
        // which the equality checks on zones rely on.
        for (var old : before.loot().values()) {
            List<Definitions.LootEntry> entries = old.entries().stream()
                    .filter(entry -> !retired.test(entry.item())).toList();
            if (entries.isEmpty() && old.table().isEmpty()) {
                loot.remove(old.id());
            } else if (!entries.equals(old.entries())) {
                loot.put(old.id(), new Definitions.LootSpec(old.id(), old.category(), old.rolls(),
                        entries, old.table(), old.independent()));
            }
        }
        // Iterates over a snapshot of the surviving mobs so each one can be put back rebuilt
        // inside the loop.
        for (var old : List.copyOf(mobs.values())) {
            var equipment = new LinkedHashMap<>(old.equipment());
            equipment.values().removeIf(retired);
            // A mob whose loot id no longer exists in the rebuilt loot map gets an empty reward,
            // so no dangling reference survives.
            var reward = loot.containsKey(old.loot()) ? old.loot() : "";
            // Every surviving mob is rebuilt, but only one whose equipment or reward actually
            // changed is marked affected.
            if (!equipment.equals(old.equipment()) || !reward.equals(old.loot())) {
                affectedMobs.add(old.id());
            }
            mobs.put(old.id(), new Definitions.MobSpec(old.id(), old.name(), old.entity(), old.health(),
                    old.damage(), old.armor(), old.toughness(), old.knockback(), old.effects(),
                    equipment, reward, old.boss()));
        }
        var affected = new HashSet<String>();
        for (var old : before.zones().values()) {
            var team = old.team().stream().filter(mobs::containsKey).toList();
            var reward = loot.containsKey(old.completionLoot()) ? old.completionLoot() : "";
            // A zone counts as changed if it references an affected mob, if its completion loot
            // was removed, or if its completion loot spec differs from before. It also counts if
            // the loot spec of any mob it references differs. Referenced mobs are looked up in
            // before.mobs(), so mobs removed earlier are still found.
            var changed = old.referencedMobs().stream().anyMatch(affectedMobs::contains)
                    || !reward.equals(old.completionLoot())
                    || old.referencedMobs().stream().map(before.mobs()::get)
                            .anyMatch(mob -> !Objects.equals(
                                    before.loot().get(mob.loot()), loot.get(mob.loot())))
                    || !Objects.equals(before.loot().get(old.completionLoot()),
                            loot.get(old.completionLoot()));
            if (changed) affected.add(old.id());
            // Changed zones are saved disabled. Team, boss and wave rows keep only surviving mobs,
            // stages whose team empties are dropped, and null stages stay null.
            zones.put(old.id(), new Definitions.ZoneSpec(old.id(), old.dimension(), old.first(),
                    old.second(), old.points(), team, old.waves(), old.pauseSeconds(),
                    old.respawnSeconds(), reward, old.enabled() && !changed, old.center(),
                    old.radiusX(), old.radiusZ(), old.above(), old.below(), old.name(),
                    mobs.containsKey(old.boss()) ? old.boss() : "",
                    old.waveTeams().stream().map(row -> row.stream().filter(mobs::containsKey).toList()).toList(),
                    old.stages() == null ? null : old.stages().stream()
                            .map(stage -> new AbstractMap.SimpleEntry<>(stage, stage.team().stream().filter(mobs::containsKey).toList()))
                            .filter(entry -> !entry.getValue().isEmpty())
                            .map(entry -> new Definitions.EncounterStage(
                                    entry.getKey().kind(), entry.getValue(), entry.getKey().population()))
                            .toList(), old.autoSpawn()));
        }
        // The affected set is copied into an unmodifiable set before it is returned.
        return new Migration(new Zones.Config(before.schema(), mobs, loot, zones), Set.copyOf(affected));
    }

    private ContentRetirement() {
    }
}
