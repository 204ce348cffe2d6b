/*
 * Tests personal reward delivery from start to finish. Guards spawned in a zone drop diamonds to
 * their killer, and when the killer's inventory is full the reward is kept as a pending claim. The
 * claim is then reached three ways: the pending command, Request and Action packets sent from the
 * client, and the rewards screen, whose JSON data is read by reflection. Assertions compare the
 * chat and screen lines captured in out. Each Action carries the session token from the latest
 * view. A second view request within 150 ms gets no reply, so tests sleep 160 ms before opening a
 * view. The wave's five guards leave a living guard for winWithFullInventory to kill in each test.
 */
package com.prilefen.zianmobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prilefen.zianmobs.client.PersonalRewardsScreen;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PersonalRewardsTest extends GameTest {
    /**
     * Lines exactly as the test harness records them, each starting with its channel tag.
     */
    static final String OK = "[chat] Zian Mobs: operación completada.", DELIVERED = "[chat] Zian Mobs: recompensa entregada.",
            EXPIRED = "[chat] Formulario caducado; vuelve a abrirlo", PENDING = "[chat] Recompensa pendiente: libera espacio y usa /zianmobs pending.";

    /** Guards that drop two diamonds to their killer, five of them waiting in the zone "bank" (so the run never completes). */
    @BeforeAll static void bank() {
        // Two diamonds are in hand while gem is created, and every delivery check below counts
        // diamonds in pairs.
        game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND, 2));
        // Each setup command must answer with the single OK line, and the command text is the
        // failure message.
        for (var command : List.of("zianmobs loot create gem", "zianmobs mob create guard zianmobs:cursed_one_forest", "zianmobs mob loot guard gem",
                "zianmobs zone create bank guard 8", "zianmobs zone wave bank 1 guard guard guard guard guard")) assertEquals(List.of(OK), run(command), command);
        // Adds five points to zone bank, at x = -5, -2, 1, 4 and 7, one point per teleport.
        for (int x = -5; x <= 7; x += 3) { run("tp " + x + ".5 64 0.5"); assertEquals(List.of(OK), run("zianmobs zone point bank")); }
        assertEquals(List.of(OK), run("zianmobs zone enable bank"));
        // Moves the player into the zone and empties the inventory, then waits 20 ticks for the
        // wave to spawn.
        run("tp 0.5 64 5.5");
        game.player.getInventory().clearContent();
        game.tick(20);
    }

    /** Kills a guard with the inventory full of sticks; returns the killed mob's UUID. */
    static UUID winWithFullInventory(List<String> said) {
        // Fills all 36 main slots with full stacks of sticks, so no diamond can fit.
        for (int i = 0; i < 36; i++) game.player.getInventory().setItem(i, new ItemStack(Items.STICK, 64));
        Mob mob = null;
        // Takes the last living mob tagged with zone bank. If none is found, mob stays null and
        // the next line throws.
        for (var entity : game.server.overworld().getAllEntities()) if (entity instanceof Mob m && m.isAlive() && "bank".equals(m.getPersistentData().getString("ZianMobsZone"))) mob = m;
        // Lines are counted first, so only the output of this kill and the tick after it is copied
        // into said.
        int from = out.size();
        // Damage credited to a player attack makes the player the killer. The amount of 10,000 is
        // far above any guard's health.
        mob.hurt(mob.damageSources().playerAttack(game.player), 10_000);
        game.tick(1);
        said.addAll(out.subList(from, out.size()));
        return mob.getUUID();
    }

    static List<String> send(CustomPacketPayload payload) {
        int from = out.size();
        PacketDistributor.sendToServer(payload);
        game.tick(1);
        // Returns an immutable copy of only the lines produced by this one send and its tick.
        return List.copyOf(out.subList(from, out.size()));
    }

    /**
     * Asks for the my_rewards view, with no id.
     */
    static List<String> open() { return send(new MobsNetwork.Request("my_rewards", "")); }

    /** The View JSON the open rewards screen was built from. */
    static JsonObject view() throws Exception {
        // Reads the private data field of whatever screen is open. This throws unless that screen
        // is a PersonalRewardsScreen.
        var field = PersonalRewardsScreen.class.getDeclaredField("data"); field.setAccessible(true);
        return (JsonObject) field.get(game.minecraft.screen);
    }

    static UUID token() throws Exception { return UUID.fromString(view().get("token").getAsString()); }

    /**
     * The payload is a JSON object holding only the id, written as a string.
     */
    static List<String> claim(UUID token, String operation, Object id) { return send(new MobsNetwork.Action(token, operation, "{\"id\":\"" + id + "\"}")); }

    static Button row(String suffix) {
        // Returns the first button whose label ends with the suffix, such as " · Reclamar", and
        // throws when there is none.
        return game.minecraft.screen.children().stream().filter(w -> w instanceof Button b && b.getMessage().getString().endsWith(suffix)).map(Button.class::cast).findFirst().orElseThrow();
    }

    static int diamonds() { return game.player.getInventory().countItem(Items.DIAMOND); }

    @Test void aRewardWonWithAFullInventoryWaitsForPending() {
        var won = new ArrayList<String>();
        winWithFullInventory(won);
        // The kill reports the pending line and gives no diamonds.
        assertTrue(won.contains(PENDING), won::toString);
        assertEquals(0, diamonds());
        var again = run("zianmobs pending");
        // With the inventory still full, the pending command repeats the pending notice and still
        // reports success.
        assertTrue(again.contains(PENDING) && again.contains(OK), again::toString);
        game.player.getInventory().clearContent();
        var delivered = run("zianmobs pending");
        assertTrue(delivered.contains(DELIVERED), delivered::toString);
        // Kills from earlier tests may be delivered here too, so the diamond count is checked as
        // two per delivered line.
        assertEquals(2 * delivered.stream().filter(DELIVERED::equals).count(), diamonds());
    }

    @Test void theRewardsViewDeliversAClaimOnceAndIsSentAgain() throws Exception {
        winWithFullInventory(new ArrayList<>());
        game.player.getInventory().clearContent();
        // Waits past the 150 ms gate so the view request is answered.
        Thread.sleep(160);
        assertTrue(open().contains("[pantalla] Mis recompensas"));
        // The token and the row count are taken before claiming, for the checks after it.
        var first = game.minecraft.screen; var token = token(); int rows = view().getAsJsonArray("entries").size();
        var button = row(" · Reclamar"); assertTrue(button.active);
        // Presses the button directly rather than through a mapped click, then ticks once for the
        // reply.
        int from = out.size(); button.onPress(); game.tick(1);
        assertTrue(out.subList(from, out.size()).contains(DELIVERED), out::toString);
        assertEquals(2, diamonds());
        // The reply opens a new screen object with one row fewer and a status notice.
        assertNotSame(first, game.minecraft.screen);
        assertEquals("Estado actualizado. Las entregas en revisión no se repiten.", view().get("notice").getAsString());
        assertEquals(rows - 1, view().getAsJsonArray("entries").size());
        // The token worked once: sent again it is no rewards token and the admin panel refuses it.
        Thread.sleep(110);
        // Reusing the spent token is answered with the expired notice, and no diamonds are added.
        var said = claim(token, "claim", UUID.randomUUID());
        assertTrue(said.contains(EXPIRED), said::toString);
        assertEquals(2, diamonds());
    }

    @Test void theViewIsThrottledAndRefusesForeignOrSpentClaims() throws Exception {
        winWithFullInventory(new ArrayList<>());
        game.player.getInventory().clearContent();
        Thread.sleep(160);
        open();
        var screen = game.minecraft.screen;
        // Inside the gate a second request gets no output and the open screen stays the same
        // object.
        assertTrue(open().isEmpty(), "a second request within 150 ms gets no reply");
        assertSame(screen, game.minecraft.screen);
        // Takes the id of the first row that is not under review.
        var id = view().getAsJsonArray("entries").asList().stream().map(JsonObject.class::cast).filter(e -> !e.get("review").getAsBoolean()).findFirst().orElseThrow().get("id").getAsString();
        // An unknown operation name is refused.
        claim(token(), "take", id);
        assertEquals("Acción no permitida", view().get("notice").getAsString());
        // A random claim id is treated as not belonging to this session.
        claim(token(), "claim", UUID.randomUUID());
        assertEquals("Este premio no pertenece a esta sesión o requiere revisión", view().get("notice").getAsString());
        // The token is saved before the pending command, which delivers the same claim outside the
        // screen.
        var token = token();
        assertTrue(run("zianmobs pending").contains(DELIVERED));
        int diamonds = diamonds();
        claim(token, "claim", id);
        assertEquals("Premio no disponible para reclamar", view().get("notice").getAsString());
        // Claiming an already delivered claim is refused, and the diamond count is unchanged.
        assertEquals(diamonds, diamonds());
    }

    @Test void aDeliveryCutShortGoesToReviewAndCannotBeClaimedAgain() throws Exception {
        var mob = winWithFullInventory(new ArrayList<>());
        game.player.getInventory().clearContent();
        // A crash while the item was being handed out leaves the part APPLYING in the journal.
        var file = dir.resolve("world/data/zianmobs/claims.json");
        var journal = JsonParser.parseString(Files.readString(file)).getAsJsonObject(); String id = null;
        // Finds the claim whose trainer is "mob." plus the killed guard's UUID and marks its first
        // part as APPLYING. If no claim matches, id stays null.
        for (var claim : journal.getAsJsonArray("claims")) if (claim.getAsJsonObject().get("trainer").getAsString().equals("mob." + mob)) {
            id = claim.getAsJsonObject().get("id").getAsString();
            claim.getAsJsonObject().getAsJsonArray("parts").get(0).getAsJsonObject().addProperty("phase", "APPLYING");
        }
        // Writes the edited journal back before the view is opened and the claim is sent.
        Files.writeString(file, journal.toString());
        Thread.sleep(160);
        open();
        var said = claim(token(), "claim", id);
        assertTrue(said.contains("[chat] Entrega en revisión; no se repetirá automáticamente."), said::toString);
        // The claim goes to review and delivers nothing.
        assertEquals(0, diamonds());
        String reference = null;
        // The matching row is flagged as under review, and its reference is kept to find its
        // button.
        for (var entry : view().getAsJsonArray("entries")) if (entry.getAsJsonObject().get("id").getAsString().equals(id)) { assertTrue(entry.getAsJsonObject().get("review").getAsBoolean()); reference = entry.getAsJsonObject().get("reference").getAsString(); }
        // The review row is shown as its reference plus " · En revisión" and cannot be pressed.
        assertFalse(row(reference + " · En revisión").active);
        // Sending the claim anyway is refused, and no diamonds appear.
        claim(token(), "claim", id);
        assertEquals("Este premio no pertenece a esta sesión o requiere revisión", view().get("notice").getAsString());
        assertEquals(0, diamonds());
    }

    @Test void loggingOutDropsTheRewardsToken() throws Exception {
        Thread.sleep(160);
        open();
        var token = token();
        // Posts the logout event straight to the NeoForge bus, without disconnecting the player.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(game.player));
        Thread.sleep(110);
        // After logout the saved token is answered with the expired notice.
        assertTrue(claim(token, "claim", UUID.randomUUID()).contains(EXPIRED));
    }
}
