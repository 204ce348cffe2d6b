/*
 * Keeps one floating text display above each configured zone, showing the zone's name over its
 * status line. Each update() call first drops labels whose zone left the config or whose entity
 * was removed. It then creates missing labels for zones in loaded chunks and rewrites the text of
 * each label it reaches from the ledger. A UUID enters owned before its entity is added to the
 * level, so owns() already answers true during that add. clear() discards every label and empties
 * both collections.
 */
package com.prilefen.zianmobs;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.google.gson.JsonPrimitive;
import com.prilefen.zianmobs.core.Definitions;
import com.prilefen.zianmobs.core.EncounterLedger;
import com.prilefen.zianmobs.core.ZoneStatus;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** One public countdown label per zone: owned before it joins the level, refreshed in place, never saved. */
final class ZoneHolograms {
    private final Map<String, Label> labels = new HashMap<>(); private final Set<UUID> owned = new HashSet<>();

    void update(MinecraftServer server, Zones.Config config, EncounterLedger ledger, long now, boolean spawningEnabled) {
        // Labels of removed zones, and labels that were discarded meanwhile, are dropped; the latter come back below.
        labels.entrySet().removeIf(e -> { if (config.zones().containsKey(e.getKey()) && !e.getValue().isRemoved()) return false; e.getValue().discard(); owned.remove(e.getValue().getUUID()); return true; });
        for (var zone : config.zones().values()) {
            var level = server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(zone.dimension())));
            // Without a center, the label sits over the box's horizontal midpoint at its higher y:
            // corners (0,64,0) and (10,70,20) give (5,70,10).
            var at = zone.center() != null ? zone.center() : new Definitions.Point((zone.first().x() + zone.second().x()) / 2, Math.max(zone.first().y(), zone.second().y()), (zone.first().z() + zone.second().z()) / 2, 0);
            // Zones in an unknown dimension or an unloaded chunk are skipped; an existing label
            // there keeps its last text.
            if (level == null || !level.hasChunkAt(BlockPos.containing(at.x(), at.y(), at.z()))) continue;
            var label = labels.get(zone.id());
            if (label == null) { label = new Label(level); label.moveTo(at.x() + 0.5, at.y() + 3, at.z() + 0.5, 0, 0); label.getPersistentData().putBoolean("ZianMobsCountdown", true); owned.add(label.getUUID());
                // If the level refuses the entity, its UUID is withdrawn and the next update tries
                // again.
                if (!level.addFreshEntity(label)) { owned.remove(label.getUUID()); continue; } labels.put(zone.id(), label); }
            label.text(zone.name() + "\n" + ZoneStatus.text(zone, ledger.get(zone.id()), now, spawningEnabled));
        }
    }

    boolean owns(UUID entity) { return owned.contains(entity); }

    void clear() { labels.values().forEach(Display.TextDisplay::discard); labels.clear(); owned.clear(); }

    private static final class Label extends Display.TextDisplay {
        Label(Level level) { super(EntityType.TEXT_DISPLAY, level); }
        // The text setter is private; the saved "text" key (component JSON) is the way in.
        void text(String text) { var tag = new CompoundTag(); tag.putString("text", new JsonPrimitive(text).toString()); readAdditionalSaveData(tag); }
        @Override public boolean shouldBeSaved() { return false; }
    }
}
