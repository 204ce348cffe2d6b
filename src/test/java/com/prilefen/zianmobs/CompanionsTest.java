/*
 * Exercises the companion system end to end inside the console game. Commands, refuge buttons and
 * text fields go through the same network requests the client sends. Results are checked four
 * ways: the chat lines captured in `out`, the View JSON the open screen holds, the live
 * `CompanionEntity` in the overworld, and the JSON files written under the world's data folder. A
 * frozen clock, shared with the `Companions` service, lets timed grants and revive deadlines be
 * compared exactly against `clock.get()`. All tests in the class share one world and player, so
 * several grant a pet and summon it only when it is not already out.
 */
package com.prilefen.zianmobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prilefen.zianmobs.client.CompanionScreen;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Inherits from `GameTest` the single world, the player and the `out` capture, which all tests of
 * this class share.
 */
class CompanionsTest extends GameTest {
    /** Companions' replaceable clock, frozen so grants, revive timers and the 150 ms request throttle are exact. */
    static final AtomicLong clock = new AtomicLong(System.currentTimeMillis());

    /**
     * The running `Companions` instance whose `clock` field is swapped here and restored after the
     * class.
     */
    static Companions service;

    /**
     * Runs once before any test, so every deadline the service stores is computed from the same
     * value that the tests later read with `clock.get()`.
     */
    @BeforeAll static void freezeClock() { service = Companions.current; service.clock = clock::get; }

    /**
     * Puts the service back on wall-clock time so the frozen value does not outlive this class.
     */
    @AfterAll static void releaseClock() { service.clock = System::currentTimeMillis; }

    // ---- helpers: the client's requests and actions, the screens' widgets and the saved files ----

    /** Sends Request(section, id) as the client does, past the 150 ms throttle, and returns the View the screen received. */
    static JsonObject open(String section, String id) {
        // The frozen clock would otherwise show zero time between two requests, so each request
        // advances it 200 ms to land outside the 150 ms throttle window of the previous one.
        clock.addAndGet(200);
        PacketDistributor.sendToServer(new MobsNetwork.Request(section, id));
        return view();
    }

    /** The View JSON the open screen keeps (CompanionScreen and MobsScreen hold it in "data"). */
    static JsonObject view() {
        // Reflection reads the `data` field of whatever screen is open. A screen class without
        // that field raises a `ReflectiveOperationException`, which is turned into an
        // `AssertionError` so the test fails rather than errors.
        try { var field = game.minecraft.screen.getClass().getDeclaredField("data"); field.setAccessible(true); return (JsonObject) field.get(game.minecraft.screen); }
        catch (ReflectiveOperationException e) { throw new AssertionError(e); }
    }

    /** Sends PetAction(token, op, "{}") and returns what the player was told. */
    static List<String> act(String token, String op) { return told(() -> PacketDistributor.sendToServer(new MobsNetwork.PetAction(UUID.fromString(token), op, "{}"))); }

    /**
     * Notes the size of `out`, runs the action, then advances one tick so the server's replies
     * reach the player. It returns a copy of only the new lines, because a `subList` view would
     * shift as more output arrives.
     */
    static List<String> told(Runnable action) { int from = out.size(); action.run(); game.tick(1); return List.copyOf(out.subList(from, out.size())); }

    /**
     * Opens the refuge on the pet to obtain a fresh token and immediately summons with it; for
     * example, `summon("frog")` sends `Request("companions", "frog")` and then `PetAction(token,
     * "summon")`.
     */
    static List<String> summon(String id) { return act(open("companions", id).get("token").getAsString(), "summon"); }

    static List<String> press(String label) {
        Button found = null;
        // Checks every child and keeps the last `Button` whose text equals the label exactly; edit
        // boxes and other widgets are skipped.
        for (var child : game.minecraft.screen.children()) if (child instanceof Button b && b.getMessage().getString().equals(label)) found = b;
        // Fails both when no such button exists and when it is inactive, so a disabled button is
        // reported instead of being pressed silently.
        assertTrue(found != null && found.active, "button " + label);
        Button button = found;
        return told(button::onPress);
    }

    static void type(String label, String value) {
        // Matches the `EditBox` by its message label and sets its text at the first match. Only
        // the widget changes here; the tests press a button afterwards to send the value.
        for (var child : game.minecraft.screen.children()) if (child instanceof EditBox box && box.getMessage().getString().equals(label)) { box.setValue(value); return; }
        throw new AssertionError("no field " + label);
    }

    /** The live companion in the overworld (one active pet per owner), or null. */
    static CompanionEntity pet() {
        // The box spans x and z from −200 to 200 and the full build height, which covers every
        // spot the tests teleport to (up to x 60.5). Only living entities are counted, so a
        // removed or dead pet reads as absent.
        var pets = game.server.overworld().getEntitiesOfClass(CompanionEntity.class, new AABB(-200, -64, -200, 200, 320, 200), CompanionEntity::isAlive);
        // Any test that leaves a second companion alive fails here, at the next lookup.
        assertTrue(pets.size() <= 1, "one pet at most: " + pets);
        return pets.isEmpty() ? null : pets.getFirst();
    }

    /**
     * Reads a file the service wrote under `world/data/zianmobs` in the temporary directory; a
     * missing or unparsable file throws.
     */
    static JsonObject saved(String file) throws Exception { return JsonParser.parseString(Files.readString(dir.resolve("world/data/zianmobs/" + file))).getAsJsonObject(); }

    /**
     * Keyed by the player's UUID string. Gson's `getAsJsonObject` returns null when the owner has
     * no record yet, which is why one assertion guards with `owner() != null`.
     */
    static JsonObject owner() throws Exception { return saved("companions.json").getAsJsonObject("owners").getAsJsonObject(game.player.getUUID().toString()); }

    static JsonObject row(JsonObject view, String id) {
        // Linear search of the view's `pets` array by `id`; an id that is not listed fails with
        // that id as the message.
        for (var row : view.getAsJsonArray("pets")) if (row.getAsJsonObject().get("id").getAsString().equals(id)) return row.getAsJsonObject();
        throw new AssertionError(id);
    }

    // ---- jobs ----

    @Test void grantCommandUnlocksTheOtterAndTheRefugeSummonsItBesideThePlayer() throws Exception {
        // Revoking first clears any otter grant left by another test in the shared world, so the
        // grant below starts from a locked pet.
        run("zianmobs companion revoke Dev otter");
        assertEquals(List.of("[chat] ✦ Vínculos » Dev · Sleepy, la nutria · acceso permanente",
                "[chat] ✦ Compañeros » Sleepy, la nutria tiene acceso permanente."), run("zianmobs companion grant Dev otter"));
        // A grant without a duration stores `Long.MAX_VALUE` as its expiry rather than a separate
        // permanent flag.
        assertEquals(Long.MAX_VALUE, owner().getAsJsonObject("grants").get("otter").getAsLong());
        // Closing the screen first makes the first captured line the title of a freshly opened
        // refuge.
        game.minecraft.setScreen(null);
        assertEquals("[pantalla] Compañeros · Refugio", run("companions").getFirst());
        assertEquals("otter", view().get("id").getAsString());
        press("Invocar");
        var pet = pet();
        assertEquals("otter", pet.id());
        // The summoned pet must appear within 4 blocks of the player, and the view row then
        // reports it as active.
        assertTrue(pet.distanceTo(game.player) < 4, "beside the player");
        assertTrue(row(view(), "otter").get("active").getAsBoolean());
    }

    @Test void everyRefugeRootOpensTheRefugeForPlayersOnly() {
        // The four roots are aliases for the same command and open the same `CompanionScreen`.
        for (var root : List.of("companions", "ziancompanions", "companeros", "zianmobs companions")) {
            game.minecraft.setScreen(null);
            assertEquals("[pantalla] Compañeros · Refugio", run(root).getFirst(), root);
            assertInstanceOf(CompanionScreen.class, game.minecraft.screen);
        }
        game.minecraft.setScreen(null);
        // Run from the server's own command source, which has no player, so no screen opens.
        game.server.getCommands().performPrefixedCommand(game.server.createCommandSourceStack(), "companions");
        assertNull(game.minecraft.screen);
    }

    @Test void accessCommandsGrantForATimeReportAndRevoke() throws Exception {
        // 5 seconds is below the 10-second minimum, so the grant is refused with the range message
        // and nothing is saved.
        assertEquals(List.of("[chat] Duración: 0 permanente, o al menos 10 segundos"), run("zianmobs companion grant Dev kit 5"));
        assertFalse(owner() != null && owner().getAsJsonObject("grants").has("kit"));
        assertEquals(List.of("[chat] ✦ Vínculos » Dev · Kit, zorrito estelar · acceso por 60 s",
                "[chat] ✦ Compañeros » Kit, zorrito estelar estará contigo durante 1 min 0 s."), run("zianmobs companion grant Dev kit 60"));
        // A timed grant stores now plus the duration in milliseconds: 60 s gives `clock.get() +
        // 60_000`, an exact value because the clock is frozen.
        assertEquals(clock.get() + 60_000, owner().getAsJsonObject("grants").get("kit").getAsLong());
        assertEquals(List.of("[chat] ✦ Vínculos » Dev · Kit, zorrito estelar · acceso por 60 s",
                "[chat] Vida 0/10 · Daño 0/10 · Armadura 0/10 · Duración 0/10 · Espera 0/10 · Resurrección 0/10 · Revive en 0 s"), run("zianmobs companion status Dev kit"));
        summon("kit");
        assertEquals("kit", pet().id());
        assertEquals(List.of("[chat] ✦ Vínculos » Dev · Kit, zorrito estelar · acceso retirado",
                "[chat] ✦ Compañeros » Acceso a Kit, zorrito estelar retirado. Tus mejoras se conservan."), run("zianmobs companion revoke Dev kit"));
        assertNull(pet());
        assertFalse(owner().getAsJsonObject("grants").has("kit"));

        // The console may grant; a player below the admin level may not.
        assertEquals(List.of("[chat] ✦ Compañeros » Kit, zorrito estelar tiene acceso permanente."),
                told(() -> game.server.getCommands().performPrefixedCommand(game.server.createCommandSourceStack(), "zianmobs companion grant Dev kit")));
        // Run from the console, the captured lines hold only the owner's message, and the grant is
        // again permanent.
        assertEquals(Long.MAX_VALUE, owner().getAsJsonObject("grants").get("kit").getAsLong());
        // `withPermission(0)` drops the player below the admin level, so no confirmation appears
        // and no grant for clank is written.
        var refused = told(() -> game.server.getCommands().performPrefixedCommand(game.player.createCommandSourceStack().withPermission(0), "zianmobs companion grant Dev clank"));
        assertFalse(refused.toString().contains("Vínculos"));
        assertFalse(owner().getAsJsonObject("grants").has("clank"));

        // Offline owners by UUID only; unknown pets refused.
        assertEquals(List.of("[chat] Jugador no conectado. Usa su UUID para gestionar un acceso sin conexión."), run("zianmobs companion grant Nadie kit"));
        // An id outside the companion catalogue is refused before anything is stored.
        assertEquals(List.of("[chat] Compañero desconocido"), run("zianmobs companion grant Dev dragon"));
        var offline = UUID.randomUUID();
        // An offline owner given by UUID, with duration 0 (permanent), gets a new owner record in
        // `companions.json`.
        run("zianmobs companion grant " + offline + " owl 0");
        assertTrue(saved("companions.json").getAsJsonObject("owners").getAsJsonObject(offline.toString()).getAsJsonObject("grants").has("owl"));
    }

    @Test void refugeStoresHealedAndBringsTheActivePetBeside() throws Exception {
        run("zianmobs companion grant Dev otter");
        if (pet() == null || !pet().id().equals("otter")) summon("otter");
        var pet = pet();
        // 10 generic damage is saved at once: 36 full health minus 10 gives the 26 read back.
        assertTrue(pet.hurt(pet.damageSources().generic(), 10));
        assertEquals(26, owner().getAsJsonObject("pets").getAsJsonObject("otter").get("health").getAsDouble());
        // 10 blocks away is more than the 5 checked below but inside the 16-block tether, so only
        // the "Traer a mi lado" button brings the pet back.
        run("tp 10.5 64 0.5");
        assertTrue(pet.distanceTo(game.player) > 5);
        open("companions", "otter");
        press("Traer a mi lado");
        assertTrue(pet.isAlive() && pet.distanceTo(game.player) < 4);
        // Storing discards the entity and writes its health back at the full 36, and the view row
        // turns inactive.
        press("Guardar y curar");
        assertTrue(pet.isRemoved());
        assertNull(pet());
        assertEquals(36, owner().getAsJsonObject("pets").getAsJsonObject("otter").get("health").getAsDouble());
        assertFalse(row(view(), "otter").get("active").getAsBoolean());
        // Back to the origin, where the other tests expect the player.
        run("tp 0.5 64 0.5");
    }

    @Test void nicknameIsSavedAppliedToTheLivePetAndReset() throws Exception {
        run("zianmobs companion grant Dev otter");
        if (pet() == null || !pet().id().equals("otter")) summon("otter");
        open("companion_name", "otter");
        assertEquals("Nombre · Sleepy, la nutria", game.minecraft.screen.getTitle().getString());
        type("Nombre de tu compañero", "Nutri");
        press("Guardar nombre");
        assertEquals("Nombre guardado.", view().get("notice").getAsString());
        assertEquals("Nutri", row(view(), "otter").get("name").getAsString());
        assertEquals("Nutri", saved("companion-names.json").getAsJsonObject("owners").getAsJsonObject(game.player.getUUID().toString()).get("otter").getAsString());
        assertEquals("Nutri", pet().getCustomName().getString());
        open("companion_name", "otter");
        // `§c` is a formatting code, so the name is refused and the saved nickname stays "Nutri".
        type("Nombre de tu compañero", "§cRojo");
        assertEquals("[chat] El nombre no admite colores, saltos de línea ni caracteres de control", press("Guardar nombre").getFirst());
        open("companion_name", "otter");
        // Restoring removes the owner's whole entry from `companion-names.json` rather than
        // storing a blank, and clears the live pet's custom name.
        press("Restaurar nombre original");
        assertEquals("Sleepy, la nutria", row(view(), "otter").get("name").getAsString());
        assertNull(pet().getCustomName());
        assertFalse(saved("companion-names.json").getAsJsonObject("owners").has(game.player.getUUID().toString()));
    }

    @Test void upgradesConsumeOneMaterialEachUntilTheMaximum() throws Exception {
        run("zianmobs companion grant Dev bee");
        var material = CompanionUpgrades.ITEMS.get("shadow_dark_geode_0a").get();
        // 11 materials: 10 are consumed by the ten upgrades and one must remain afterwards.
        game.player.getInventory().add(new ItemStack(material, 11));
        open("companion_upgrades", "bee");
        assertEquals("Vínculo · Abejita dorada", game.minecraft.screen.getTitle().getString());
        // Each press raises the upgrade by one level and consumes one material, until the level
        // reaches 10.
        for (int level = 1; level <= 10; level++) {
            press("Consumir material y mejorar");
            assertEquals("Mejora aplicada. El vínculo ha crecido.", view().get("notice").getAsString());
        }
        // The stat raised here is stored under `armor` in the owner's `upgrades` for bee.
        assertEquals(10, owner().getAsJsonObject("upgrades").getAsJsonObject("bee").get("armor").getAsInt());
        assertEquals(1, game.player.getInventory().countItem(material));
        // At the top level the view shows the resulting value 75.0 beside "nivel 10/10".
        assertEquals("75.0 · nivel 10/10", view().getAsJsonObject("values").get("armor").getAsString());
        // An eleventh press is refused with the maximum notice, and the spare material is not
        // consumed.
        press("Consumir material y mejorar");
        assertEquals("Esta mejora ya alcanzó el máximo", view().get("notice").getAsString());
        assertEquals(1, game.player.getInventory().countItem(material));
    }

    @Test void settingsSaveStoresActivePetsOfThatKindAndInvalidatesTokens() throws Exception {
        run("zianmobs companion grant Dev owl");
        summon("owl");
        // Token taken before the save, used below to show that saving settings invalidates earlier
        // forms.
        var earlier = open("companions", "owl").get("token").getAsString();
        open("companion_settings", "owl");
        type("Vida máxima", "50");
        press("Guardar todas las pestañas");
        assertEquals("Ajustes guardados; los compañeros activos volvieron al refugio.", view().get("notice").getAsString());
        assertEquals(50, saved("companions.json").getAsJsonObject("settings").getAsJsonObject("owl").get("maxHealth").getAsDouble());
        // Saving settings for owl sends every active owl back to the refuge.
        assertNull(pet());
        // Only the first reply line is compared, since more lines may follow.
        assertEquals(List.of("[chat] Formulario caducado; vuelve a abrirlo"), act(earlier, "summon").subList(0, 1));
        summon("owl");
        // The new 50 maximum health applies to the next summon.
        assertEquals(50, pet().getMaxHealth());
        open("companion_settings", "owl");
        type("Resurrección (segundos)", "5");
        // A 5-second revive time is out of bounds: the whole save is refused, and the stored value
        // stays 600.
        assertEquals("[chat] Ajustes de compañero fuera de límites", press("Guardar todas las pestañas").getFirst());
        assertEquals(600, saved("companions.json").getAsJsonObject("settings").getAsJsonObject("owl").get("reviveSeconds").getAsInt());
    }

    @Test void accessPanelGrantsForADurationAndRevokes() throws Exception {
        // The access panel takes no pet id, so an empty string is sent.
        open("companion_access", "");
        assertEquals("Desbloquear compañeros", game.minecraft.screen.getTitle().getString());
        press("Sleepy, la nutria");
        press("Regalito invernal");
        type("Duración del acceso (segundos)", "120");
        press("Desbloquear compañero");
        assertEquals("Desbloquear compañeros", game.minecraft.screen.getTitle().getString());
        assertEquals("Desbloqueo del compañero actualizado.", view().get("notice").getAsString());
        // The grant lands under the `gift` key with an expiry of `clock.get() + 120_000` for 120
        // s, and the panel reopens with a notice.
        assertEquals(clock.get() + 120_000, owner().getAsJsonObject("grants").get("gift").getAsLong());
        open("companion_access", "");
        press("Sleepy, la nutria");
        press("Regalito invernal");
        type("Duración del acceso (segundos)", "5");
        // The duration is validated even when retiring access: 5 s is outside 10–31536000, so the
        // `gift` grant stays.
        assertEquals("[chat] Duración: 0 permanente, o 10–31536000 segundos", press("Retirar compañero").getFirst());
        assertTrue(owner().getAsJsonObject("grants").has("gift"));
        open("companion_access", "");
        press("Sleepy, la nutria");
        press("Regalito invernal");
        // With no duration typed, retiring goes through and the `gift` grant is removed.
        press("Retirar compañero");
        assertFalse(owner().getAsJsonObject("grants").has("gift"));
    }

    // ---- rules ----

    @Test void summonRefusesLockedPetsReplayedTokensAndASecondCopy() {
        run("zianmobs companion grant Dev frog");
        run("zianmobs companion grant Dev panda");
        // clank has no grant, so the summon is refused and no clank appears.
        assertEquals("[chat] Un administrador debe desbloquear este compañero", summon("clank").getFirst());
        assertTrue(pet() == null || !pet().id().equals("clank"));
        var token = open("companions", "frog").get("token").getAsString();
        act(token, "summon");
        var frog = pet();
        assertEquals("frog", frog.id());
        // A token works for one action only; replaying it is refused as an expired form.
        assertEquals("[chat] Formulario caducado; vuelve a abrirlo", act(token, "summon").getFirst());
        // A fresh token does not help when the same pet is already out.
        assertEquals("[chat] Ya tienes este compañero invocado", summon("frog").getFirst());
        // Summoning a different pet replaces the current one: the frog is discarded and only the
        // panda remains.
        summon("panda");
        assertTrue(frog.isRemoved());
        assertEquals("panda", pet().id());
    }

    @Test void playerHitsAreIgnoredAndDeathStartsTheReviveTimer() throws Exception {
        run("zianmobs companion grant Dev ghost");
        summon("ghost");
        var pet = pet();
        // A hit from the player returns false and leaves the ghost at its full 24 health.
        assertFalse(pet.hurt(pet.damageSources().playerAttack(game.player), 5));
        assertEquals(24, pet.getHealth());
        // 100 generic damage is lethal, and the owner is told the revive wait of 600 s.
        assertEquals(List.of("[chat] Fantasmita volverá a estar listo en 600 s."), told(() -> pet.hurt(pet.damageSources().generic(), 100)));
        // The revive deadline is stored as `clock.get() + 600_000`.
        assertEquals(clock.get() + 600_000, owner().getAsJsonObject("pets").getAsJsonObject("ghost").get("reviveAt").getAsLong());
        assertTrue(run("zianmobs companion status Dev ghost").get(1).endsWith("· Revive en 600 s"));
        assertEquals("[chat] Debe descansar antes de revivir", summon("ghost").getFirst());
        assertNull(pet());
        // Advancing exactly 600 000 ms reaches `reviveAt`, so the summon succeeds and the ghost
        // returns at full health.
        clock.addAndGet(600_000);
        summon("ghost");
        assertEquals(24, pet().getHealth());
    }

    // ---- events ----

    @Test void tetherTeleportsAfterSixteenBlocksAndStoresBeyondThirtyTwoOrInAnotherDimension() {
        run("zianmobs companion grant Dev otter");
        if (pet() == null || !pet().id().equals("otter")) summon("otter");
        var pet = pet();
        // With its AI off the pet does not follow: only the tether moves it.
        pet.setNoAi(true);
        run("tp 20.5 64 0.5");
        // After 10 ticks the pet is still beyond 16 blocks, so the tether does not act instantly;
        // within 15 more ticks it has moved the pet close.
        game.tick(10);
        assertTrue(pet.distanceTo(game.player) > 16);
        game.tick(15);
        assertTrue(pet.isAlive() && pet.distanceTo(game.player) < 4, "teleported near: " + pet.distanceTo(game.player));
        run("tp 60.5 64 0.5");
        // 60 blocks exceeds 32, so the pet is stored. The empty action only ticks once to collect
        // the message.
        assertEquals(List.of("[chat] ✦ Refugio » Sleepy, la nutria\n  Se ha guardado al superar los 32 bloques de distancia."), told(() -> { }));
        assertTrue(pet.isRemoved());
        run("tp 0.5 64 0.5");
        summon("otter");
        var second = pet();
        game.player.teleportTo(game.server.getLevel(Level.NETHER), 0.5, 64, 0.5, 0, 0);
        // Leaving for the Nether sends the pet back to the refuge within 20 ticks, with the
        // state-change message.
        int from = out.size(); game.tick(20);
        assertTrue(out.subList(from, out.size()).contains("[chat] Tu compañero volvió al refugio: su desbloqueo no está activo o has cambiado de estado."));
        assertTrue(second.isRemoved());
        // Returns the player to the overworld so later tests find it there.
        game.player.teleportTo(game.server.overworld(), 0.5, 64, 0.5, 0, 0);
    }

    @Test void aSummonedCompanionFollowsItsOwnerWhoWalksAwayAndHoversBesideThem() {
        run("zianmobs companion grant Dev otter");
        if (pet() == null || !pet().id().equals("otter")) summon("otter");
        var pet = pet();
        // The owner walks 24 blocks at walking speed; the pet keeps up by flying, so the 16-block tether never fires.
        for (int step = 0; step < 110; step++) {
            // 110 steps of 0.22 blocks, one tick each, move the owner about 24.2 blocks, and the
            // pet must stay within 16 blocks throughout.
            game.player.teleportTo(game.player.getX() + 0.22, 64, game.player.getZ()); game.tick(1);
            assertTrue(pet.isAlive() && pet.distanceTo(game.player) < 16, "following: " + pet.distanceTo(game.player));
        }
        // 60 more ticks let the pet settle beside the stopped owner.
        game.tick(60);
        assertTrue(pet.distanceTo(game.player) < 3.5, "beside: " + pet.distanceTo(game.player));
        // The pet must be more than half a block above the owner's feet, with its box free of
        // blocks (`noCollision`).
        assertTrue(pet.getY() > game.player.getY() + 0.5 && pet.level().noCollision(pet), "hovering in the air at " + pet.position());
        run("tp 0.5 64 0.5");
    }

    @Test void interactingOrAttackingACompanionIsCancelled() {
        run("zianmobs companion grant Dev otter");
        if (pet() == null || !pet().id().equals("otter")) summon("otter");
        var pet = pet();
        var interacts = new AtomicInteger();
        // A `HIGHEST`-priority listener that also receives cancelled events counts every
        // `EntityInteract` post. A count of zero therefore shows the refusal happened earlier.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, true, PlayerInteractEvent.EntityInteract.class, event -> interacts.incrementAndGet());
        game.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // With an empty hand, interacting shows the pet's health as an action-bar line, using
        // comma decimals.
        assertEquals(List.of("[aviso] Sleepy, la nutria · 36,0 / 36,0 de vida"), told(() -> game.player.interactOn(pet, InteractionHand.MAIN_HAND)));
        game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STICK));
        // Holding an item, the interaction is refused with the no-capture notice.
        assertEquals(List.of("[aviso] ✦ Compañeros » No se pueden capturar. Usa el refugio para guardarlos."), told(() -> game.player.interactOn(pet, InteractionHand.MAIN_HAND)));
        assertEquals(0, interacts.get(), "refused on the specific interaction, before EntityInteract");
        game.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Posting an attack event on the companion directly comes back cancelled.
        assertTrue(NeoForge.EVENT_BUS.post(new AttackEntityEvent(game.player, pet)).isCanceled());
    }
}
