/*
 * Drives zone encounters through the running console game, issuing mod commands as the player and
 * checking chat lines in out, inventories, entity tags and the config files under dir. content()
 * creates the loot table and mob that every zone reuses; zone() builds and enables a zone, mobs()
 * finds its live mobs by tag, and kill() returns only the chat lines one kill produced. Each test
 * uses its own zone id and coordinates, and most end by disabling or cancelling the zone so its
 * mobs don't show up in later tests. The restart test runs last because it stops the game and
 * replaces it.
 */
package com.prilefen.zianmobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;
import com.prilefen.zianmobs.client.PersonalRewardsScreen;

import net.minecraft.client.main.Main;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ZoneEventsTest extends GameTest {
    /**
     * Comparing the whole list, not just checking that it contains the line, makes an extra
     * warning or error line fail the assertion.
     */
    static final List<String> OK = List.of("[chat] Zian Mobs: operación completada.");

    /** A loot table of two diamonds, and a mob "guard" (a Cursed One) that drops it to its killer. */
    @BeforeAll static void content() {
        // The two diamonds in hand become the loot table's contents; emptying the inventory
        // afterwards lets later tests count diamonds from zero, e.g. exactly 2 after the first
        // kill.
        game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND, 2));
        for (var command : List.of("zianmobs loot create gem", "zianmobs mob create guard zianmobs:cursed_one_forest", "zianmobs mob loot guard gem")) assertEquals(OK, run(command));
        game.player.getInventory().clearContent();
    }

    /** An enabled zone of radius 6 around (x, z) with one spawn point at its centre; the player ends up inside, off the point. */
    static void zone(String id, int x, int z, String... settings) {
        // The player must stand at the zone centre when the zone and its point are created, since
        // both commands take no coordinates.
        run("tp " + x + ".5 64 " + z + ".5");
        var commands = new ArrayList<>(List.of("zianmobs zone create " + id + " guard 6", "zianmobs zone point " + id));
        for (var setting : settings) commands.add("zianmobs zone " + setting);
        commands.add("zianmobs zone enable " + id);
        for (var command : commands) assertEquals(OK, run(command), command);
        // Moves the player to (x+3, z+3), about 4.2 blocks from the centre: inside radius 6 but
        // not on the spawn point.
        run("tp " + (x + 3) + ".5 64 " + (z + 3) + ".5");
    }

    static List<Mob> mobs(String zone) {
        var found = new ArrayList<Mob>();
        // Dead mobs are skipped, so a killed slot no longer counts even while its body is still in
        // the world.
        for (var entity : game.server.overworld().getAllEntities()) if (entity instanceof Mob mob && mob.isAlive() && zone.equals(mob.getPersistentData().getString("ZianMobsZone"))) found.add(mob);
        return found;
    }

    static String status(String zone) { return run("zianmobs zone status " + zone).getFirst(); }

    /** Kills the zone's only mob as the player and lets the queued death be handled. */
    static List<String> kill(String zone) {
        // Recording the size of out first means the returned copy holds only the lines from this
        // kill; 10_000 damage is enough to kill outright.
        int from = out.size();
        var mob = mobs(zone).getFirst(); mob.hurt(mob.damageSources().playerAttack(game.player), 10_000);
        game.tick(1);
        return List.copyOf(out.subList(from, out.size()));
    }

    @Test void aRunBeginsOnEntryAdvancesAfterThePauseAndRewardsTheKillerAndParticipants() throws Exception {
        // The messages below show what "2 2 10" sets: two waves, a 2-second pause between them and
        // a 10-second wait before the zone is available again.
        zone("run", -30, -30, "times run 2 2 10", "loot run gem");
        // x = -10.5 is 19.5 blocks from the centre at -30, so the player is outside and no run
        // starts.
        run("tp -10.5 64 -30.5");
        game.tick(20);
        assertEquals("[chat] run · activada · sin encuentro", status("run"), "nobody inside yet");
        run("tp -27.5 64 -27.5");
        game.tick(20);
        assertTrue(out.contains("[chat] run · Oleada 1 de 2 · ¡Comienza el combate!"), out::toString);
        assertTrue(status("run").startsWith("[chat] run · activada · ACTIVE"));
        var said = kill("run");
        assertTrue(said.contains("[chat] Zian Mobs: recompensa entregada."), said::toString);
        assertTrue(said.contains("[chat] run · Oleada 1 de 2 superada · Oleada 2 de 2 en 2 s"), said::toString);
        assertEquals(2, game.player.getInventory().countItem(Items.DIAMOND));
        assertTrue(status("run").startsWith("[chat] run · activada · WAITING"));
        game.tick(20);
        assertTrue(mobs("run").isEmpty(), "the pause is not over yet");
        // The pause is measured in real time, not in ticks: 20 ticks earlier left no mob, and only
        // after 2 s of sleep does wave 2 spawn.
        Thread.sleep(2000);
        game.tick(20);
        assertTrue(out.contains("[chat] run · Oleada 2 de 2 · ¡Comienza el combate!"), out::toString);
        said = kill("run");
        // Personal loot of the last mob and completion loot of the run: two deliveries.
        assertEquals(2, said.stream().filter("[chat] Zian Mobs: recompensa entregada."::equals).count(), said::toString);
        assertTrue(said.contains("[chat] run · ¡Encuentro completado! Todas las etapas superadas · disponible en 10 s"), said::toString);
        // 2 from the wave 1 kill, plus 2 personal and 2 completion diamonds from the last kill,
        // gives 6.
        assertEquals(6, game.player.getInventory().countItem(Items.DIAMOND));
        assertTrue(status("run").startsWith("[chat] run · activada · COMPLETE"));
        game.tick(20);
        assertTrue(mobs("run").isEmpty(), "the zone rests after completion");
        assertEquals(OK, run("zianmobs zone disable run"));
    }

    @Test void completionLootReachesEachParticipantOfTheRun() {
        // A name-based UUID of "OfflinePlayer:Ana" gives a second player with a fixed identity;
        // she must be on the player list to count as a participant.
        var profile = new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Ana".getBytes(StandardCharsets.UTF_8)), "Ana");
        var ana = new ServerPlayer(game.server, game.server.overworld(), profile, ClientInformation.createDefault());
        game.server.getPlayerList().placeNewPlayer(new Connection(PacketFlow.SERVERBOUND), ana, CommonListenerCookie.createInitial(profile, false));
        try {
            zone("pair", 30, 0, "loot pair gem");
            // (27.5, -2.5) is about 3.5 blocks from the centre (30.5, 0.5), so Ana is inside the
            // zone when the run begins.
            ana.teleportTo(27.5, 64, -2.5);
            int before = game.player.getInventory().countItem(Items.DIAMOND);
            game.tick(20);
            kill("pair");
            // Only the player killed the mob, so he gets personal plus completion loot (4), while
            // Ana gets only the completion loot (2).
            assertEquals(before + 4, game.player.getInventory().countItem(Items.DIAMOND), "personal and completion loot");
            assertEquals(2, ana.getInventory().countItem(Items.DIAMOND), "completion loot");
            assertTrue(status("pair").startsWith("[chat] pair · activada · COMPLETE"));
        } finally { game.server.getPlayerList().remove(ana); }
        assertEquals(OK, run("zianmobs zone disable pair"));
    }

    @Test void aStrayMobIsLeashedBackAndAMissingOneSendsTheRunToReview() {
        zone("stray", 30, -30);
        game.tick(20);
        var mob = mobs("stray").getFirst();
        // The mob is put 15 blocks east of the centre; 20 ticks later it must stand exactly on the
        // spawn point at (30.5, -30.5).
        mob.teleportTo(45.5, 64, -30.5);
        game.tick(20);
        assertEquals(30.5, mob.getX(), 1e-6); assertEquals(-30.5, mob.getZ(), 1e-6);
        mob.discard();
        // After the mob is gone, 80 ticks still leave the run ACTIVE and 20 more send it to
        // REVIEW.
        game.tick(80);
        assertTrue(status("stray").startsWith("[chat] stray · activada · ACTIVE"), "four checks are not enough");
        game.tick(20);
        assertTrue(status("stray").startsWith("[chat] stray · activada · REVIEW"));
        // While a run is under review, changing the zone is refused until the run is cancelled.
        assertEquals(List.of("[chat] Cancela el encuentro antes de cambiar la zona"), run("zianmobs zone point stray"));
        assertEquals(OK, run("zianmobs zone cancel stray"));
    }

    @Test void dropsOfZoneMobsAreCleared() {
        zone("drops", -30, 30);
        game.tick(20);
        var mob = mobs("drops").getFirst();
        // An untagged mob of the same type, placed inside the zone area, is the control: it is not
        // part of the run.
        var plain = (Mob) mob.getType().create(game.server.overworld());
        plain.moveTo(-28.5, 64, 28.5, 0, 0); assertTrue(game.server.overworld().addFreshEntity(plain));
        // A drop chance above 1 makes the sword drop certain, so a missing sword can only come
        // from the zone clearing drops.
        for (var each : List.of(mob, plain)) { each.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD)); each.setDropChance(EquipmentSlot.MAINHAND, 2); each.hurt(each.damageSources().playerAttack(game.player), 10_000); }
        game.tick(1);
        var swords = new ArrayList<ItemEntity>();
        for (var entity : game.server.overworld().getAllEntities()) if (entity instanceof ItemEntity item && item.getItem().is(Items.IRON_SWORD)) swords.add(item);
        assertEquals(1, swords.size(), "only the mob outside the run drops its sword");
        assertEquals(-28.5, swords.getFirst().getX(), 1e-6);
        swords.getFirst().discard();
        assertEquals(OK, run("zianmobs zone disable drops"));
    }

    @Test void joiningEntitiesAreCheckedAgainstHologramsAndTheActiveRun() {
        zone("join", 30, 30);
        game.tick(20);
        var world = game.server.overworld();
        var label = new Display.TextDisplay(EntityType.TEXT_DISPLAY, world);
        label.moveTo(30.5, 67, 30.5, 0, 0); label.getPersistentData().putBoolean("ZianMobsCountdown", true);
        // A countdown label not owned by the zone is refused when it joins the world.
        assertFalse(world.addFreshEntity(label), "a countdown label the zone does not own");
        var slot = mobs("join").getFirst();
        var run = slot.getPersistentData().getString("ZianMobsRun");
        // Both a copy carrying the active run's own id and one with a random id are refused, since
        // neither is a slot the run spawned.
        for (var tag : List.of(run, UUID.randomUUID().toString())) {
            var copy = (Mob) slot.getType().create(world); copy.moveTo(33.5, 64, 30.5, 0, 0);
            copy.getPersistentData().putString("ZianMobsRun", tag); copy.getPersistentData().putString("ZianMobsZone", "join");
            assertFalse(world.addFreshEntity(copy), "a tagged mob that is no slot of the active run");
        }
        // A mob of the same type without the zone tags joins normally, so the check depends on the
        // tags and not on the type.
        var untagged = (Mob) slot.getType().create(world); untagged.moveTo(33.5, 64, 30.5, 0, 0);
        assertTrue(world.addFreshEntity(untagged));
        untagged.discard();
        assertEquals(OK, run("zianmobs zone cancel join"));
    }

    @Test @Order(Integer.MAX_VALUE) void startMigratesTheConfigStopClearsStateAndACorruptConfigDisablesZones() throws Exception {
        var files = dir.resolve("world/data/zianmobs");
        zone("restart", 0, 0);
        game.tick(20);
        var labels = new ArrayList<Entity>();
        // Only labels within 6 blocks on x are kept, which leaves out those of zones from earlier
        // tests at x = ±30.
        for (Entity entity : game.server.overworld().getAllEntities()) if (entity.getPersistentData().getBoolean("ZianMobsCountdown") && Math.abs(entity.getX()) < 6) labels.add(entity);
        assertEquals(1, labels.size(), "the zone's countdown label");
        // The request opens the rewards screen on the client; its private data field holds the
        // token a later claim must carry.
        PacketDistributor.sendToServer(new MobsNetwork.Request("my_rewards", ""));
        var data = PersonalRewardsScreen.class.getDeclaredField("data"); data.setAccessible(true);
        var token = UUID.fromString(((JsonObject) data.get(game.minecraft.screen)).get("token").getAsString());
        // Turning schema 7 into 6 before the restart makes the start migrate the config; this
        // relies on the saved config containing "schema":7.
        restart(Files.readString(files.resolve("config.json")).replace("\"schema\":7", "\"schema\":6"));
        assertTrue(labels.stream().allMatch(Entity::isRemoved), "the stop discards the countdown labels");
        int from = out.size();
        // The claim reuses the token from before the restart, so the reply shows whether the stop
        // dropped it.
        PacketDistributor.sendToServer(new MobsNetwork.Action(token, "claim", "{\"id\":\"" + UUID.randomUUID() + "\"}"));
        game.tick(1);
        assertTrue(out.subList(from, out.size()).contains("[chat] Formulario caducado; vuelve a abrirlo"), "the stop drops the rewards token");
        assertTrue(Files.readString(files.resolve("config-before-consolidation-v7.json")).contains("\"schema\":6"), "the schema-6 file is backed up");
        assertTrue(Files.readString(files.resolve("config.json")).contains("\"schema\":7"));
        assertTrue(status("restart").startsWith("[chat] restart · activada"), out::toString);
        // An unparsable config leaves zones unavailable, and the file is kept exactly as written
        // rather than replaced.
        restart("{");
        assertEquals(List.of("[chat] Zonas no disponibles; revisa el registro del servidor"), run("zianmobs zone status restart"));
        assertEquals("{", Files.readString(files.resolve("config.json")));
    }

    static void restart(String config) throws Exception {
        // Writing the config after the stop means the new game reads this text and not anything
        // the stopping game saves; game is reassigned, so any later use sees the new instance.
        game.stop();
        Files.writeString(dir.resolve("world/data/zianmobs/config.json"), config);
        game = Main.start(dir.resolve("world"), out::add);
    }
}
