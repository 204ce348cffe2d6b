/*
 * Refreshes the zone holograms and checks that exactly one temporary countdown label exists for
 * the smoke zone, that it carries the expected name, and that it is not saved with chunks. Any
 * mismatch throws IllegalStateException.
 */
package com.prilefen.zianmobs;

import com.prilefen.zianmobs.core.EncounterLedger;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.LevelResource;

final class ZonePresentationSmoke {
    static void check(MinecraftServer server, Zones zones, String name) throws Exception {
        // The ledger is read from data/zianmobs/encounters.json under the world root.
        EncounterLedger saved = new EncounterLedger(server.getWorldPath(LevelResource.ROOT)
                .resolve("data/zianmobs/encounters.json"));
        zones.holograms.update(server, zones.config, saved, System.currentTimeMillis(), true);
        int count = 0;
        for (Entity entity : server.overworld().getAllEntities()) {
            if (!entity.isRemoved() && entity instanceof Display.TextDisplay
                    && entity.getPersistentData().getBoolean("ZianMobsCountdown")) {
                // The label text is read from the entity's saved NBT under the text key.
                String text = entity.saveWithoutId(new CompoundTag()).getString("text");
                if (text.contains("smoke_zone")) {
                    count++;
                    if (!text.contains(name)) {
                        throw new IllegalStateException("Unexpected zone label: " + text);
                    }
                    // A label must report shouldBeSaved as false, so that it is never written into
                    // chunk data.
                    if (entity.shouldBeSaved()) {
                        throw new IllegalStateException("Temporary label would persist into chunks");
                    }
                }
            }
        }
        // Both zero labels and two or more labels fail here.
        if (count != 1) {
            throw new IllegalStateException("Zone label missing or duplicated: " + count);
        }
    }

    private ZonePresentationSmoke() {
    }
}
