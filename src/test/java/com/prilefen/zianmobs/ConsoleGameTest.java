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
}
