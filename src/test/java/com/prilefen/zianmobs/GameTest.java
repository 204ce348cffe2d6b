package com.prilefen.zianmobs;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

/** Starts the console game (the mod loaded as NeoForge would, one operator player) on a fresh world for each test class. */
abstract class GameTest {
    @TempDir static Path dir;
    static Main game;
    /** What the player was told ("[chat] …", "[aviso] …") and the titles of the screens that opened ("[pantalla] …"). */
    static final List<String> out = new CopyOnWriteArrayList<>();

    @BeforeAll static void boot() throws Exception { out.clear(); game = Main.start(dir.resolve("world"), out::add); }

    @AfterAll static void shutdown() { game.stop(); }

    /** Runs a command as the player and returns what it printed. */
    static List<String> run(String command) { int from = out.size(); game.command(command); return List.copyOf(out.subList(from, out.size())); }
}
