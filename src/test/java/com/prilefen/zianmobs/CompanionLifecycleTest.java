/*
 * Exercises a summoned otter through owner respawn, logout and world stop. It also covers starting
 * a world from an older companions.json, which is migrated and backed up, and from a file with a
 * higher schema, which disables companions and leaves the file as it was. Before all tests the
 * shared Companions service gets the clock supplied by CompanionsTest, and after them it goes back
 * to system time. boot stops the running game, writes companions.json into a fresh world folder
 * and starts a new game whose output goes to out.
 */
package com.prilefen.zianmobs;

import static com.prilefen.zianmobs.CompanionsTest.owner;
import static com.prilefen.zianmobs.CompanionsTest.pet;
import static com.prilefen.zianmobs.CompanionsTest.summon;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.main.Main;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Respawn, logout, stop and start of the world, with a pet out. Each step ends the player or the world, hence the order. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CompanionLifecycleTest extends GameTest {
    /**
     * Captured once before any boot, so releaseClock restores the clock on the same instance that
     * freezeClock changed.
     */
    static Companions service;

    @BeforeAll static void freezeClock() { service = Companions.current; service.clock = CompanionsTest.clock::get; }

    @AfterAll static void releaseClock() { service.clock = System::currentTimeMillis; }

    /** Boots another world whose companions.json holds the given text. */
    static Path boot(String world, String companions) throws Exception {
        game.stop();
        var file = dir.resolve(world + "/data/zianmobs/companions.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, companions);
        // Replaces the shared game, so every later run and tick talks to the new world.
        game = Main.start(dir.resolve(world), out::add);
        return file;
    }

    @Test @Order(1) void respawnAndLogoutStoreThePet() throws Exception {
        run("zianmobs companion grant Dev otter");
        summon("otter");
        var first = pet();
        first.hurt(first.damageSources().generic(), 6);
        // Respawning removes the hurt pet and stores it with health 30; a new summon comes back at
        // 30.
        var fresh = game.server.getPlayerList().respawn(game.player, false, Entity.RemovalReason.KILLED);
        assertTrue(first.isRemoved());
        assertEquals(30, owner().getAsJsonObject("pets").getAsJsonObject("otter").get("health").getAsDouble());
        summon("otter");
        var second = pet();
        assertEquals(30, second.getHealth());
        // Removing the player from the list acts as a logout, which removes the pet and leaves no
        // pet for the owner.
        game.server.getPlayerList().remove(fresh);
        assertTrue(second.isRemoved());
        assertNull(pet());
    }

    @Test @Order(2) void startMigratesOldDataAndStopStoresThePet() throws Exception {
        // Schema 2 data with a grant set to Long.MAX_VALUE, which the status line below reports as
        // permanent access.
        var old = """
                {"schema":2,"settings":{"otter":{"enabled":true,"permission":"zianmobs.companions.otter","reviveSeconds":100,"maxHealth":20,
                "speed":0.28,"support":true,"supportCooldown":50,"armor":4,"ranged":true,"attackDamage":4,"attackCooldown":4,"supportDuration":20}},
                "owners":{"%s":{"pets":{},"grants":{"otter":9223372036854775807}}}}""".formatted(game.player.getUUID());
        var file = boot("old", old);
        var settings = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        // Migration brings the file to schema 4. For the otter, revive goes 100 to 200, support
        // cooldown 50 to 100, support duration 20 to 10, max health 20 to 30 and armor 4 to 6. A
        // kit entry is added with 600, 90, 15 and 45.
        assertEquals(4, settings.get("schema").getAsInt());
        JsonObject otter = settings.getAsJsonObject("settings").getAsJsonObject("otter"), kit = settings.getAsJsonObject("settings").getAsJsonObject("kit");
        assertEquals(List.of(200, 100, 10), List.of(otter.get("reviveSeconds").getAsInt(), otter.get("supportCooldown").getAsInt(), otter.get("supportDuration").getAsInt()));
        assertEquals(List.of(30.0, 6.0), List.of(otter.get("maxHealth").getAsDouble(), otter.get("armor").getAsDouble()));
        assertEquals(List.of(600, 90, 15), List.of(kit.get("reviveSeconds").getAsInt(), kit.get("supportCooldown").getAsInt(), kit.get("supportDuration").getAsInt()));
        assertEquals(45, kit.get("maxHealth").getAsDouble());
        // Both backups hold the original text byte for byte.
        for (var backup : List.of(".before-shadow-upgrades.json", ".before-companion-vitality.json"))
            assertArrayEquals(old.getBytes(java.nio.charset.StandardCharsets.UTF_8), Files.readAllBytes(file.resolveSibling("companions.json" + backup)));
        assertEquals("[chat] ✦ Vínculos » Dev · Sleepy, la nutria · acceso permanente", run("zianmobs companion status Dev otter").getFirst());

        summon("otter");
        var pet = pet();
        assertEquals(30, pet.getMaxHealth());
        game.stop();
        // Stopping the world removes the summoned pet.
        assertTrue(pet.isRemoved());
    }

    @Test @Order(3) void unreadableDataDisablesCompanionsAndLeavesTheFile() throws Exception {
        // Schema 9 is above the migrated schema 4, so the data is treated as unreadable.
        var text = "{\"schema\":9,\"settings\":{},\"owners\":{}}";
        var file = boot("future", text);
        run("companions");
        // The companions command opens no screen.
        assertNull(game.minecraft.screen);
        assertEquals(List.of("[chat] Compañeros no disponibles"), run("zianmobs companion grant Dev otter"));
        // The file is left exactly as written.
        assertEquals(text, Files.readString(file));
    }
}
