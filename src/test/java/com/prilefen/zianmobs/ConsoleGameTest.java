/*
 * Runs a zone and the refuge purely through console commands and the text-mode click. It checks
 * the saved config, the zone's status line, the buttons listed after a summon, and the companion
 * beside the player.
 */
package com.prilefen.zianmobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class ConsoleGameTest extends GameTest {
    @Test void zoneCreatedOnTheConsoleSpawnsItsFirstWave() throws Exception {
        for (var command : List.of("zianmobs zone create z1 cursed_one_forest 8", "zianmobs zone point z1", "zianmobs zone enable z1"))
            assertEquals(List.of("[chat] Zian Mobs: operación completada."), run(command));
        run("tp 5 64 5");
        assertTrue(Files.readString(dir.resolve("world/data/zianmobs/config.json")).contains("\"z1\""));
        game.tick(40);
        assertTrue(run("zianmobs zone status z1").getFirst().startsWith("[chat] z1 · activada · ACTIVE"));
    }

    @Test void theRefugeSummonsAGrantedOtterFromTheConsole() {
        run("zianmobs companion grant Dev otter"); run("companions");
        // `game.click` presses a button by label; the `[botones]` lines printed afterwards should
        // list "Traer a mi lado".
        int from = out.size(); game.click("Invocar");
        assertTrue(out.subList(from, out.size()).stream().anyMatch(line -> line.startsWith("[botones]") && line.contains("Traer a mi lado")), out.toString());
        assertTrue(game.player.level().getEntitiesOfClass(CompanionEntity.class, game.player.getBoundingBox().inflate(4)).size() == 1);
    }
}
