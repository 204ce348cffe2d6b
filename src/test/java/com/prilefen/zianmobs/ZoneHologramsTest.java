/*
 * Creates a zone through server commands, ticks the game, and checks the floating countdown text
 * the zone keeps in the overworld. The test expects exactly one label per zone, never saved with
 * the world. The label shows the disabled state first and the first wave count once the zone is
 * enabled. After the hologram registry is cleared, the label returns within a second.
 */
package com.prilefen.zianmobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Display;

import org.junit.jupiter.api.Test;

class ZoneHologramsTest extends GameTest {
    /**
     * Reads each label from the entity's saved NBT "text" string; text displays without the
     * ZianMobsCountdown persistent flag are left out, so only zone labels are counted.
     */
    static List<String> labels() {
        var texts = new ArrayList<String>();
        for (var entity : game.server.overworld().getAllEntities()) if (entity instanceof Display.TextDisplay && entity.getPersistentData().getBoolean("ZianMobsCountdown")) texts.add(entity.saveWithoutId(new CompoundTag()).getString("text"));
        return texts;
    }

    @Test void eachZoneKeepsOneUnsavedCountdownLabelThatComesBackAfterClear() {
        run("zianmobs zone create h1 cursed_one_forest 8");
        game.tick(40);
        assertEquals(1, labels().size());
        assertTrue(labels().getFirst().contains("h1") && labels().getFirst().contains("Zona desactivada"), labels().toString());
        // Every text display, not only the zone labels, must report shouldBeSaved false, so none
        // is written to the world save.
        for (var entity : game.server.overworld().getAllEntities()) if (entity instanceof Display.TextDisplay) assertFalse(entity.shouldBeSaved());
        run("zianmobs zone point h1"); run("tp 5 64 5"); run("zianmobs zone enable h1");
        game.tick(40); // the label refreshes before the zones begin, so the first wave shows a second later
        assertEquals(1, labels().size());
        assertTrue(labels().getFirst().contains("Oleada 1 de 1 · quedan 1 criaturas"), labels().toString());
        // Clearing the registry removes the label entities at once; 20 ticks later the zone has
        // placed its label again.
        MobsNetwork.admin.zones().holograms.clear();
        assertEquals(0, labels().size());
        game.tick(20);
        assertEquals(1, labels().size());
    }
}
