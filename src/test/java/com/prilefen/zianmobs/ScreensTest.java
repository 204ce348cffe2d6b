/*
 * Opens the admin, rewards, companion and preview screens through requests, commands or setScreen,
 * and drives them with clicks mapped through ResponsiveLayout the way a real mouse would land. It
 * then checks titles, button labels, form values read by reflection, and the server-side config in
 * MobsNetwork.admin.zones(). Every send to the server goes through gate, which sleeps until 151 ms
 * after the time stored in last, so no request falls inside the server's rate limits. Lookups
 * match only active buttons unless inactive is used. rows leaves out navigation and "Crear"
 * buttons, so list checks see only entries.
 */
package com.prilefen.zianmobs;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prilefen.zianmobs.client.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** The client screens, each opened by the View the server sends for a Request or command, worked with mapped clicks. */
class ScreensTest extends GameTest {
    /**
     * Time of the last send, shared by every test. It starts at 0, so the first gate does not
     * wait.
     */
    private static long last;
    /**
     * Navigation labels that rows leaves out.
     */
    private static final List<String> NAV = List.of("<", ">", "Inicio", "Volver", "Cancelar", "Cerrar");

    static Screen screen() { return game.minecraft.screen; }

    /** Waits out the admin (100 ms) and rewards/companion (150 ms) gates, then sends from the client. */
    static void send(CustomPacketPayload payload) { gate(); PacketDistributor.sendToServer(payload); last = System.currentTimeMillis(); }
    /**
     * A Request for a section and id, sent through the gate.
     */
    static void request(String section, String id) { send(new MobsNetwork.Request(section, id)); }
    /**
     * Sleeps max(0, last + 151 - now), one millisecond beyond the 150 ms gate. An interrupt
     * becomes an assertion failure.
     */
    static void gate() { try { Thread.sleep(Math.max(0, last + 151 - System.currentTimeMillis())); } catch (InterruptedException e) { throw new AssertionError(e); } }

    /**
     * Finds the field on the object's runtime class only, so an inherited field is not found.
     */
    static Object field(Object owner, String name) throws Exception { var f = owner.getClass().getDeclaredField(name); f.setAccessible(true); return f.get(owner); }
    static JsonObject data() throws Exception { return (JsonObject) field(screen(), "data"); }
    /**
     * The form's raw string values, such as "true" for the boss toggle.
     */
    @SuppressWarnings("unchecked") static Map<String, String> values(Screen form) throws Exception { return (Map<String, String>) field(form, "values"); }

    static List<Button> buttons() { return screen().children().stream().filter(Button.class::isInstance).map(Button.class::cast).toList(); }
    static List<String> labels() { return buttons().stream().filter(b -> b.active).map(b -> b.getMessage().getString()).toList(); }
    /**
     * Matches active buttons only. A missing label fails with the list of active labels.
     */
    static Button button(String label) { return buttons().stream().filter(b -> b.active && b.getMessage().getString().equals(label)).findFirst().orElseThrow(() -> new AssertionError(label + " not in " + labels())); }
    static Button inactive(String label) { return buttons().stream().filter(b -> !b.active && b.getMessage().getString().equals(label)).findFirst().orElseThrow(() -> new AssertionError(label)); }
    /** Active buttons that are list entries, not navigation. */
    static List<String> rows() { return labels().stream().filter(l -> !NAV.contains(l) && !l.startsWith("Crear")).toList(); }
    /**
     * Text boxes are counted in the screen's child order.
     */
    static EditBox box(int index) { return screen().children().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).toList().get(index); }

    /** A real click on the button's top-left border, mapped through the screen's virtual canvas as the client self-tests do. */
    static void click(String label) { click(button(label)); }
    static void click(Button b) {
        Screen s = screen();
        // Virtual canvas per screen type: 620 by 410 for companions, 520 by 360 for rewards, 600
        // by 400 for the admin, stage and entity screens, and 600 by 360 for any other.
        int w = s instanceof CompanionScreen ? 620 : s instanceof PersonalRewardsScreen ? 520 : 600;
        int h = s instanceof MobsScreen || s instanceof EncounterStagesScreen || s instanceof EntitySelectorScreen ? 400 : s instanceof CompanionScreen ? 410 : 360;
        var window = game.minecraft.getWindow();
        // fit gives the canvas's offset and scale inside the GUI-scaled window.
        var layout = ResponsiveLayout.fit(window.getGuiScaledWidth(), window.getGuiScaledHeight(), w, h);
        // Clicks 0.2 canvas units inside the button's top-left corner, converted to screen pixels.
        // The click must be handled, and the label is the failure message.
        assertTrue(s.mouseClicked(layout.x() + (b.getX() + 0.2) * layout.scale(), layout.y() + (b.getY() + 0.2) * layout.scale(), 0), b.getMessage().getString());
    }
    /** A click whose button sends to the server. */
    static void press(String label) { press(button(label)); }
    /**
     * Waits for the gate, clicks, and records the send time, because this button talks to the
     * server.
     */
    static void press(Button b) { gate(); click(b); last = System.currentTimeMillis(); }

    /**
     * Server-side admin state, read directly so tests can check what was saved.
     */
    static Zones zones() { return MobsNetwork.admin.zones(); }

    @Test void aViewIsRoutedByZoneLinesAndAPreviewLeavesTheScreenAlone() throws Exception {
        run("tp 0.5 64 0.5");
        request("zone", "");
        Screen form = screen();
        assertInstanceOf(MobsScreen.class, form);
        // Opening the zone form first sets the outline preview, here in the overworld.
        assertEquals("minecraft:overworld", ZoneLines.preview().get("dimension").getAsString(), "the zone form sends its outline first");
        // A null preview clears the outline.
        ZoneLines.receive("{\"zonePreview\":null}");
        assertNull(ZoneLines.preview());
        ZoneLines.receive("{\"zonePreview\":{\"dimension\":\"minecraft:the_nether\",\"id\":\"x\",\"first\":{\"x\":0,\"y\":0,\"z\":0},\"second\":{\"x\":1,\"y\":1,\"z\":1},\"points\":[]}}");
        assertEquals("minecraft:the_nether", ZoneLines.preview().get("dimension").getAsString());
        // A new preview replaces the old one without touching the open screen.
        assertSame(form, screen());
        // Text that is not JSON is ignored without throwing.
        assertDoesNotThrow(() -> ZoneLines.receive("not json"));
        assertSame(form, screen());
        String page = "{\"section\":\"personal_rewards\",\"token\":\"" + new java.util.UUID(0, 1) + "\",\"notice\":\"\",\"entries\":[]}";
        ZoneLines.receive(page);
        // A personal_rewards view opens the rewards screen on top of the form, with the form as
        // its parent.
        assertSame(form, ((PersonalRewardsScreen) screen()).parent());
        ZoneLines.receive(page);
        // A second view replaces the rewards screen but keeps the form as parent.
        assertSame(form, ((PersonalRewardsScreen) screen()).parent(), "a rewards refresh keeps the first parent");
        // Clears the outline for the tests that follow.
        ZoneLines.receive("{\"zonePreview\":null}");
    }

    @Test void homeOpensASectionAndCloses() throws Exception {
        request("home", "");
        // Home lists its sections in this order, with Cerrar last.
        assertEquals(List.of("NPC de combate", "Criaturas normales", "Jefes", "Zonas y encuentros", "Recompensas", "Catálogo de equipo", "Compañeros", "Ajustes y herramientas", "Cerrar"), labels());
        press("Jefes");
        assertEquals("Jefes", screen().getTitle().getString());
        request("home", "");
        // Cerrar only closes the screen and sends nothing, so a plain click is enough.
        click("Cerrar");
        assertNull(screen());
    }

    @Test void aListSearchesShowsEightRowsPerPageCreatesAndGoesHome() throws Exception {
        request("npcs", "");
        var first = rows();
        // The NPC list shows eight rows per page.
        assertEquals(8, first.size());
        // On the first page the back arrow is inactive.
        inactive("<");
        click(">");
        assertEquals(8, rows().size());
        // The second page holds different entries.
        assertFalse(rows().contains(first.getFirst()));
        box(0).setValue("NYX");
        // The search "NYX" finds "Nyx del Umbral", so matching ignores case.
        assertEquals(List.of("Nyx del Umbral"), rows(), "search is case-insensitive");
        press("Nyx del Umbral");
        // The NPC card's data carries the profile id.
        assertEquals("npc_nyx_umbral", data().get("id").getAsString());
        request("npcs", "");
        press("Crear NPC…");
        assertEquals("Criatura · Nuevo NPC", screen().getTitle().getString());
        request("mobs", "");
        // Inicio in the mobs list returns to the admin home.
        press("Inicio");
        assertEquals("Zian Mobs · Administración", screen().getTitle().getString());
    }

    @Test void aFormSavesAllTabsOnceAndAsksBeforeLeavingUnsavedEdits() throws Exception {
        request("mob", "snowbone");
        Screen form = screen();
        // The first four active labels are the other tabs, and Básico is inactive because it is
        // the open tab.
        assertEquals(List.of("Combate", "Equipo", "Premios", "Avanzado"), labels().subList(0, 4));
        inactive("Básico");
        click("Combate");
        // On the Combate tab the first box is health, as the save check below confirms.
        box(0).setValue("44");
        click("Volver");
        // Leaving with an unsaved edit asks first.
        assertInstanceOf(ManagerConfirmScreen.class, screen());
        assertEquals("Cambios sin guardar", screen().getTitle().getString());
        click("Cancelar");
        assertSame(form, screen());
        // Cancelar returns to the same form, keeping both the tab and the value.
        assertEquals("44", box(0).getValue(), "the edit and the tab survive the question");
        click("Volver");
        press("Confirmar");
        assertEquals("Criaturas normales", screen().getTitle().getString());
        // Confirming the exit discards the edit, so health stays at 20.
        assertEquals(20.0, zones().config.mobs().get("snowbone").health(), "leaving sends only the request");

        request("mob", "snowbone");
        form = screen();
        click("Combate");
        box(0).setValue("44");
        click("Avanzado");
        box(0).setValue("3");
        // One save sends the values of every tab.
        press("Guardar todas las pestañas");
        assertEquals("Cambios aplicados.", data().get("notice").getAsString());
        var mob = zones().config.mobs().get("snowbone");
        assertEquals(44.0, mob.health());
        assertEquals(3.0, mob.armor());
        // The name from the Básico tab comes back unchanged, which shows the untouched tab was
        // sent too.
        assertEquals("Snowbone · Vigía de la Escarcha", mob.name(), "values of other tabs are sent too");
        int said = game.player.systemMessages.size();
        // Presses the old form's save button again. No new system message appears, so nothing was
        // sent.
        gate();
        ((Button) form.children().stream().filter(c -> c instanceof Button b && b.getMessage().getString().equals("Guardar todas las pestañas")).findFirst().orElseThrow()).onPress();
        assertEquals(said, game.player.systemMessages.size(), "a form sends once: a second send would report the spent token");
        assertEquals("Cambios aplicados.", data().get("notice").getAsString());

        click("Combate");
        box(1).setValue("9");
        // Closing with an unsaved edit opens a discard confirmation, whose message is read by
        // reflection.
        screen().onClose();
        assertEquals("¿Cerrar y descartar los cambios?", ((net.minecraft.network.chat.Component) field(screen(), "message")).getString());
        click("Confirmar");
        // Confirming closes the screen with nothing saved.
        assertNull(screen());
    }

    @Test void fieldEditorsOpenTheirScreens() throws Exception {
        request("mob", "snowbone");
        Screen form = screen();
        click("Desactivado");
        assertSame(form, screen());
        // The boss toggle flips in place and sets the raw value "true".
        assertEquals("true", values(form).get("boss"));
        assertTrue(labels().contains("Activado"), "a bool toggles in place");
        // The entity button opens the selector, and Cancelar returns to the same form.
        click("zianmobs:snowbone");
        assertInstanceOf(EntitySelectorScreen.class, screen());
        click("Cancelar");
        assertSame(form, screen());
        click("Avanzado");
        // The effects editor opens from the Avanzado tab, and onClose returns to the form.
        click("Sin efectos · Editar…");
        assertInstanceOf(EffectsScreen.class, screen());
        screen().onClose();
        click("Premios");
        // The personal reward field opens a choice screen, and choosing Ninguno returns to the
        // form.
        click("Ninguno");
        assertInstanceOf(ChoiceScreen.class, screen());
        assertEquals("Recompensa personal", screen().getTitle().getString());
        click("Ninguno");
        assertSame(form, screen());

        run("tp 0.5 64 0.5");
        request("zone", "");
        // On the zone form, the team button opens the TeamScreen and the advanced button opens the
        // stage editor.
        click("Elegir criaturas…");
        assertInstanceOf(TeamScreen.class, screen());
        screen().onClose();
        click("Editor avanzado: ordenar oleadas y jefes…");
        assertInstanceOf(EncounterStagesScreen.class, screen());
    }

    @Test void theItemCardGivesATestItem() throws Exception {
        game.player.getInventory().clearContent();
        request("item", "ruby_vol_1_sword");
        // The card gives exactly one of the catalog item, looked up in the registry by its id.
        press("Recibir un objeto de prueba");
        var sword = net.minecraft.core.registries.BuiltInRegistries.ITEM.get(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("zianmobs", "ruby_vol_1_sword"));
        assertEquals(1, game.player.getInventory().countItem(sword));
        // Volver returns to the gear catalog list.
        press("Volver");
        assertEquals("Catálogo de equipo", screen().getTitle().getString());
    }

    /** Adds a member through the TeamScreen's chooser: search first, then the entry. */
    static void addMember(String search, String name) {
        click("Añadir mob");
        // The chooser puts its search box first, so box(0) is the search.
        assertInstanceOf(EditBox.class, screen().children().getFirst(), "the chooser's search box comes first");
        box(0).setValue(search);
        click(name);
    }

    @Test void theStageEditorBuildsTheEncounterAndWritesItBackToTheForm() throws Exception {
        run("tp 0.5 64 0.5");
        request("zone", "");
        Screen form = screen();
        click("Editor avanzado: ordenar oleadas y jefes…");
        click("Añadir oleada");
        // Applying an empty wave adds no numbered stage.
        click("Usar selección");
        assertFalse(labels().stream().anyMatch(l -> l.startsWith("1.")), "an empty wave is not added");
        click("Añadir oleada");
        addMember("snowbone", "Snowbone · Vigía de la Escarcha");
        assertInstanceOf(TeamScreen.class, screen());
        click("Usar selección");
        click("Añadir jefe");
        assertEquals("Elegir jefe para la etapa", screen().getTitle().getString());
        // Adds oni_brute as a boss stage after the wave.
        click("oni_brute");
        // Stages are listed in order, each followed by its controls. The first stage has no up
        // arrow and the last has no down arrow.
        assertEquals(List.of("1. Oleada · 1 criaturas", "Fija", "↓", "Quitar", "2. Jefe · oni_brute", "↑", "Quitar"), labels().subList(0, 7));
        // The boss stage's Único button is inactive.
        inactive("Único");
        // Fija switches the wave to Escalable. Its label then counts types instead of creatures,
        // and the stage is saved with POOL population.
        click("Fija");
        // The down arrow moves the wave below the boss.
        click("↓");
        assertTrue(labels().containsAll(List.of("1. Jefe · oni_brute", "2. Oleada · 1 tipos", "Escalable")), labels()::toString);
        click("Quitar");
        // Quitar on stage 1 asks first, and Cancelar keeps the stage.
        assertEquals("Quitar etapa 1", screen().getTitle().getString());
        click("Cancelar");
        assertTrue(labels().contains("2. Oleada · 1 tipos"));
        click("Quitar");
        click("Confirmar");
        // Confirming removes the boss, so the wave becomes stage 1.
        assertEquals("1. Oleada · 1 tipos", labels().getFirst());
        click("Usar estas etapas");
        assertSame(form, screen());
        var stages = JsonParser.parseString(values(form).get("stages")).getAsJsonArray();
        // Applying writes the stages as JSON into the form's values and sets the encounter mode to
        // CUSTOM.
        assertEquals(JsonParser.parseString("[{\"kind\":\"WAVE\",\"team\":[\"snowbone\"],\"population\":\"POOL\"}]"), stages);
        assertEquals("CUSTOM", values(form).get("encounterMode"));

        click("Editor avanzado: ordenar oleadas y jefes…");
        click("Añadir jefe");
        click("oni_brute");
        click("Cancelar");
        // Cancelling a changed draft asks first, and confirming discards it.
        assertEquals("Etapas sin aplicar", screen().getTitle().getString());
        click("Confirmar");
        assertSame(form, screen());
        assertEquals(stages, JsonParser.parseString(values(form).get("stages")), "a cancelled draft leaves the form alone");
        press("Guardar todas las pestañas");
        assertEquals("Cambios aplicados.", data().get("notice").getAsString());
        var saved = zones().config.zones().get(data().get("id").getAsString());
        // Saving stores the wave's POOL population in the server config.
        assertEquals(com.prilefen.zianmobs.core.Definitions.Population.POOL, saved.encounterStages().getFirst().population());
    }

    @Test void theLootEditorSendsEveryFieldAndAppliesTheQuantityDialog() throws Exception {
        game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_INGOT, 3));
        request("loot", "");
        assertInstanceOf(LootEditorScreen.class, screen());
        // Adds the held iron ingots. With the id left blank, the server names the table loot_loot.
        press("Añadir objeto de la mano");
        assertEquals("loot_loot", data().get("id").getAsString(), "a blank id is generated from the section");
        assertEquals("Cambios aplicados.", data().get("notice").getAsString());
        // The new entry's row shows its weight and its 1–1 quantity.
        click(rows().stream().filter(l -> l.contains(" de peso · 1–1")).findFirst().orElseThrow());
        click("Cantidad y probabilidad…");
        assertInstanceOf(LootValueScreen.class, screen());
        box(0).setValue("2");
        box(1).setValue("5");
        // The three boxes are min, max and weight, as the saved triple 40, 2, 5 (weight, min, max)
        // confirms.
        box(2).setValue("40");
        click("Aplicar");
        assertInstanceOf(LootEditorScreen.class, screen());
        click("Tabla externa: ninguna");
        // The external table id is saved without its surrounding spaces.
        box(0).setValue(" minecraft:chests/simple_dungeon ");
        click("Aplicar");
        press("Guardar objeto");
        var table = zones().config.loot().get("loot_loot");
        assertEquals("Cambios aplicados.", data().get("notice").getAsString());
        assertEquals(List.of(40, 2, 5), List.of(table.entries().getFirst().weight(), table.entries().getFirst().min(), table.entries().getFirst().max()));
        assertEquals("minecraft:chests/simple_dungeon", table.table());
        click("Borrar tabla");
        press("Confirmar");
        assertEquals("Recompensas", screen().getTitle().getString());
        assertInstanceOf(MobsScreen.class, screen());
        // Deleting asks first, then returns to the rewards list with the table gone.
        assertFalse(zones().config.loot().containsKey("loot_loot"));
    }

    @Test void personalRewardsClaimOnceShowReviewRowsInactiveAndRefresh() throws Exception {
        game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND, 2));
        run("tp 0.5 64 0.5");
        // Creates a one-point zone of guards that drop the held diamonds.
        for (var command : List.of("zianmobs loot create gem", "zianmobs mob create guard zianmobs:cursed_one_forest", "zianmobs mob loot guard gem",
                "zianmobs zone create bank guard 8", "zianmobs zone point bank", "zianmobs zone enable bank"))
            assertEquals(List.of("[chat] Zian Mobs: operación completada."), run(command), command);
        run("tp 3.5 64 3.5");
        // Waits 40 ticks for the guard to spawn.
        game.tick(40);
        Mob guard = null;
        for (var entity : game.server.overworld().getAllEntities()) if (entity instanceof Mob m && m.isAlive() && "bank".equals(m.getPersistentData().getString("ZianMobsZone"))) guard = m;
        for (int i = 0; i < 36; i++) game.player.getInventory().setItem(i, new ItemStack(Items.STICK, 64));
        // The kill happens with the inventory full, so the reward stays pending.
        guard.hurt(guard.damageSources().playerAttack(game.player), 10_000);
        game.tick(1);
        game.player.getInventory().clearContent();
        // The inventory is emptied and no screen is open, so the rewards screen opens without a
        // parent.
        game.minecraft.setScreen(null);

        // The command opens the view without going through send, so the gate and last are handled
        // by hand.
        gate();
        run("zianmobs rewards");
        last = System.currentTimeMillis();
        var claim = buttons().stream().filter(b -> b.getMessage().getString().endsWith(" · Reclamar")).findFirst().orElseThrow();
        assertTrue(claim.active);
        int said = game.player.systemMessages.size();
        press(claim);
        assertEquals(2, game.player.getInventory().countItem(Items.DIAMOND));
        claim.onPress();
        // Pressing the same stale button again delivers nothing more.
        assertEquals(2, game.player.getInventory().countItem(Items.DIAMOND), "a claim is sent once");
        // No expired notice appears either, so the second press sent nothing.
        assertFalse(game.player.systemMessages.subList(said, game.player.systemMessages.size()).stream().anyMatch(m -> m.getString().contains("caducado")));
        var reply = screen();
        assertInstanceOf(PersonalRewardsScreen.class, reply);
        press("Consultar estado");
        assertInstanceOf(PersonalRewardsScreen.class, screen());
        // Consultar estado sends a refresh that opens a new rewards screen.
        assertFalse(reply == screen());
        // The parent stays null, as on the first screen, because nothing was open when it opened.
        assertNull(((PersonalRewardsScreen) screen()).parent(), "the refresh keeps the first screen's parent");

        // A view injected with one review entry shows that entry's row as inactive.
        ZoneLines.receive("{\"section\":\"personal_rewards\",\"token\":\"" + new java.util.UUID(0, 2) + "\",\"notice\":\"\",\"entries\":[{\"id\":\"" + new java.util.UUID(0, 3) + "\",\"reference\":\"ZM-R1\",\"origin\":\"x\",\"review\":true}]}");
        inactive("ZM-R1 · En revisión");
        click("Cerrar");
        assertNull(screen());
    }

    /**
     * Pet rows start with ✦ or ◇. In the test below, the player's own pet shows ✦ and another pet
     * shows ◇.
     */
    static List<String> pets() { return buttons().stream().map(b -> b.getMessage().getString()).filter(l -> l.startsWith("✦") || l.startsWith("◇")).toList(); }

    @Test void theRefugeSearchesTogglesAllPetsAndSummons() throws Exception {
        assertTrue(run("zianmobs companion grant Dev otter").getFirst().contains("Vínculos"));
        run("tp 0.5 64 0.5");
        run("companions");
        Screen refuge = screen();
        // At first the refuge lists only the player's own pet.
        assertEquals(List.of("✦ Sleepy, la nutria"), pets(), "only my pets at first");
        click("Ver todos");
        assertEquals(6, pets().size(), "six rows per page");
        assertTrue(labels().contains("Ver míos"));
        box(0).setValue("kit");
        assertEquals(List.of("◇ Kit, zorrito estelar"), pets());
        // Typing a search rebuilds the list but leaves the focus on the search box.
        assertInstanceOf(EditBox.class, screen().getFocused(), "the search box keeps the focus");
        box(0).setValue("");
        press("Invocar");
        // Summoning updates the open refuge in place instead of opening a new screen.
        assertSame(refuge, screen(), "the reply updates the open refuge");
        assertTrue(data().getAsJsonArray("pets").get(0).getAsJsonObject().get("active").getAsBoolean());
        assertTrue(labels().contains("Guardar y curar"));
        // Exactly one companion entity is in the world after the summon.
        assertEquals(1, java.util.stream.StreamSupport.stream(game.server.overworld().getAllEntities().spliterator(), false).filter(CompanionEntity.class::isInstance).count());
    }

    @Test void theTitanPreviewOpensInEveryPose() {
        // Opens poses 0, 1 and 2. The pose is copied to p because the lambda needs an effectively
        // final value.
        for (int pose = 0; pose < 3; pose++) { int p = pose; assertDoesNotThrow(() -> game.minecraft.setScreen(new TitanArmorPreviewScreen(p))); }
        game.minecraft.setScreen(null);
    }

    @Test void mappedClicksHitButtonsAtGuiScalesTwoThreeAndFour() throws Exception {
        request("mob", "snowbone");
        Screen form = screen();
        try {
            for (int scale = 2; scale <= 4; scale++) {
                game.minecraft.options.guiScale().set(scale);
                // Each GUI scale is applied and checked before the same round of clicks is
                // repeated.
                game.minecraft.resizeDisplay();
                assertEquals(scale, (int) game.minecraft.getWindow().getGuiScale());
                click("Premios");
                click("Ninguno");
                assertInstanceOf(ChoiceScreen.class, screen());
                click("Volver");
                click("Básico");
                click("zianmobs:snowbone");
                assertInstanceOf(EntitySelectorScreen.class, screen());
                click("Cancelar");
                assertSame(form, screen(), "scale " + scale);
            }
        } finally { game.minecraft.options.guiScale().set(0); game.minecraft.resizeDisplay(); }
    }

    @Test void theChooserAndTheTeamEditorKeepTheirDraftRules() throws Exception {
        run("tp 0.5 64 0.5");
        request("zone", "");
        Screen form = screen();
        click("Elegir criaturas…");
        Screen team = screen();
        click("Añadir mob");
        var page = rows();
        // The chooser shows sixteen choices per page, and the next page holds different entries.
        assertEquals(16, page.size(), "sixteen choices per page");
        click(">");
        assertFalse(rows().contains(page.getFirst()));
        box(0).setValue("GUARDIÁN");
        // The search "GUARDIÁN" matches names that start with "Guardián", so matching ignores
        // case.
        assertEquals(List.of("Guardián abisal", "Guardián esmeralda"), rows());
        click("Volver");
        // Volver in the chooser returns to the same team screen.
        assertSame(team, screen());
        for (var id : List.of("snowbone", "oni_brute", "snowbone")) addMember(id, id.equals("snowbone") ? "Snowbone · Vigía de la Escarcha" : id);
        click("×");
        click("Usar selección");
        assertSame(form, screen());
        // Snowbone, oni_brute and snowbone are added, and the first × removes only the first
        // member, which leaves oni_brute,snowbone.
        assertEquals("oni_brute,snowbone", values(form).get("repeatTeam"), "the first × removes only the first member");
        click("2 criaturas · Editar…");
        for (int i = 0; i < 6; i++) addMember("oni_brute", "oni_brute");
        // Six more members make eight, after which the add button is inactive.
        inactive("Añadir mob");
        click("Cancelar");
        // Cancelling the team editor leaves the form's team unchanged.
        assertEquals("oni_brute,snowbone", values(form).get("repeatTeam"));
    }

    @Test void theEntitySelectorStartsOnHostilesAndTheEffectsEditorKeepsTheServerFormat() throws Exception {
        request("mob", "cursed_one_ice");
        Screen form = screen();
        click("zianmobs:cursed_one_ice");
        // The selector opens on the hostile tab, shown inactive because it is selected, and that
        // tab does not list minecraft:pig.
        inactive("Hostiles y modelos de dungeon");
        box(0).setValue("pig");
        assertFalse(labels().contains("minecraft:pig"));
        click("Otros mobs compatibles");
        inactive("Otros mobs compatibles");
        click("minecraft:pig");
        assertSame(form, screen());
        // Choosing the pig from the other tab writes its id into the form's entity value.
        assertEquals("minecraft:pig", values(form).get("entity"));

        click("Avanzado");
        click("Sin efectos · Editar…");
        for (var effect : List.of("minecraft:speed,1,30", "minecraft:regeneration,x,10", "minecraft:regeneration,0,10")) {
            var parts = effect.split(",");
            // The effect inputs are reached by position: the fourth-last button, then the first
            // button.
            click(buttons().get(buttons().size() - 4));
            box(0).setValue(parts[0]);
            click(buttons().getFirst());
            box(0).setValue(parts[1]);
            box(1).setValue(parts[2]);
            click("Añadir");
        }
        click("Aplicar efectos");
        // The entry with amplifier "x" is skipped. Effects are stored as id,amplifier,seconds,
        // joined by semicolons.
        assertEquals("minecraft:speed,1,30;minecraft:regeneration,0,10", values(form).get("effects"), "a non-integer amplifier is not added");
        click("Editar efectos…");
        // × removes the first effect in the list.
        click("×");
        click("Aplicar efectos");
        assertEquals("minecraft:regeneration,0,10", values(form).get("effects"));
        press("Guardar todas las pestañas");
        var effects = zones().config.mobs().get("cursed_one_ice").effects();
        assertEquals(List.of("minecraft:regeneration", 0, 10), List.of(effects.getFirst().id(), effects.getFirst().amplifier(), effects.getFirst().seconds()));
        // The save stores the single remaining effect in the server config.
        assertEquals(1, effects.size());
    }

    @Test void theConfirmDialogAnswersThroughItsCallbackOnly() {
        var answers = new ArrayList<Boolean>();
        for (String label : List.of("Confirmar", "Cancelar")) {
            // A fresh dialog is opened for each answer, and its callback records the answers.
            game.minecraft.setScreen(new ManagerConfirmScreen(answers::add, net.minecraft.network.chat.Component.literal("t"), net.minecraft.network.chat.Component.literal("m")));
            click(label);
            // Both buttons only report through the callback, and the dialog stays open.
            assertInstanceOf(ManagerConfirmScreen.class, screen(), "the dialog never leaves by itself");
        }
        screen().onClose();
        // Confirmar gives true, Cancelar gives false, and onClose also reports false.
        assertEquals(List.of(true, false, false), answers);
        game.minecraft.setScreen(null);
    }
}
