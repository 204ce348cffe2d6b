/*
 * Drives the mod's admin panel from a client inside a running game. Each test sends Request or
 * Action payloads, then reads back the JSON held by the screen that opens, and checks that JSON
 * against server state: the zones config, Tuning, the reward journal and files under
 * world/data/zianmobs. The helpers space sends past the server's per-player gate, build an Action
 * from a page's values plus its token, and count chat lines to catch refusals. Only the
 * import-refusal test has an order; the others share one world and one `last` timestamp in no
 * fixed order.
 */
package com.prilefen.zianmobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prilefen.zianmobs.client.ZoneLines;
import com.prilefen.zianmobs.core.AtomicJson;
import com.prilefen.zianmobs.reward.RewardDefinition;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The admin panel through the network path: Request → View on the client's screen → Action with its token. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AdminPanelTest extends GameTest {
    /**
     * Time of the previous paced send, shared by every test in the class; at its initial 0 the
     * first wait is negative, so the first send goes out at once.
     */
    private static long last;

    /** Sends after the 100 ms per-player gate (MobsAdmin stamps System.currentTimeMillis while handling the last call). */
    private static void send(CustomPacketPayload payload) throws InterruptedException {
        // The 101 leaves one millisecond of margin over the gate; e.g. last = 1000 and now = 1040
        // gives wait = 61, so the payload leaves at 1101 or later.
        long wait = last + 101 - System.currentTimeMillis();
        if (wait > 0) Thread.sleep(wait);
        // request and act call view() right after this returns, so they depend on the reply screen
        // already being open by then.
        PacketDistributor.sendToServer(payload);
        // Stamped after the send returns, so the next wait counts from a moment no earlier than
        // this send.
        last = System.currentTimeMillis();
    }

    /** The View JSON the open screen was built from (MobsScreen and LootEditorScreen keep it in "data"). */
    private static JsonObject view() throws Exception {
        var screen = game.minecraft.screen;
        // getDeclaredField looks only at the screen's own class, so a screen without its own
        // "data" field throws NoSuchFieldException here.
        var field = screen.getClass().getDeclaredField("data");
        field.setAccessible(true);
        // The cast fails if the field holds anything but a JsonObject.
        return (JsonObject) field.get(screen);
    }

    private static JsonObject request(String section, String id) throws Exception {
        // Pages such as home carry no token, so their result can be read but not acted on.
        send(new MobsNetwork.Request(section, id));
        return view();
    }

    private static JsonObject act(JsonObject page, String op, Map<String, String> changes) throws Exception {
        // Submitted values start from the page's "values", else an object "fields", else nothing.
        // deepCopy keeps the changes out of the page object, which tests reuse to replay an old
        // token.
        var values = page.has("values") ? page.getAsJsonObject("values").deepCopy()
                : page.has("fields") && page.get("fields").isJsonObject() ? page.getAsJsonObject("fields").deepCopy() : new JsonObject();
        // Every change is sent as a string property that adds to or overwrites the copied value,
        // e.g. "health" → "42".
        changes.forEach(values::addProperty);
        // The token comes from the page passed in, so acting twice on one page object resends a
        // token the first Action may already have used.
        send(new MobsNetwork.Action(UUID.fromString(page.get("token").getAsString()), op, values.toString()));
        return view();
    }

    /** The one chat line the player got since `before` messages. */
    private static String chatSince(int before) {
        var all = game.player.systemMessages;
        // Exactly one new line is required; a second or missing message fails here before the text
        // is compared.
        assertEquals(before + 1, all.size());
        return all.getLast().getString();
    }

    private static Zones zones() { return MobsNetwork.admin.zones(); }

    private static JsonObject json(String file) throws Exception {
        // Reads straight from disk, so it shows what was persisted rather than what is held in
        // memory.
        return JsonParser.parseString(Files.readString(dir.resolve("world/data/zianmobs/" + file))).getAsJsonObject();
    }

    @Test void requestOpensListsFormsAndTheZonePreviewFirst() throws Exception {
        var home = request("home", "");
        assertEquals("Zian Mobs · Administración", home.get("title").getAsString());
        assertEquals("1. Crea una criatura   2. Equípala   3. Añádela a una zona", home.get("notice").getAsString());
        // No token means the home page offers no actions.
        assertFalse(home.has("token"));
        var mobs = request("mobs", "");
        assertEquals("mob", mobs.get("newSection").getAsString());
        assertTrue(mobs.getAsJsonArray("entries").toString().contains("\"id\":\"snowbone\""));
        var form = request("mob", "snowbone");
        assertEquals("Criatura · Snowbone · Vigía de la Escarcha", form.get("title").getAsString());
        // Numbers reach the form as strings, e.g. health 20 as "20.0".
        assertEquals("20.0", form.getAsJsonObject("values").get("health").getAsString());
        assertNotNull(UUID.fromString(form.get("token").getAsString()));

        run("tp 0.5 64 0.5");
        // Clearing the preview first means a non-null preview afterwards can only come from this
        // zone request.
        ZoneLines.receive("{\"zonePreview\":null}");
        var zone = request("zone", "");
        assertEquals("zone", zone.get("section").getAsString());
        var preview = ZoneLines.preview();
        assertNotNull(preview, "the zone request sends its outline before the form");
        assertEquals("minecraft:overworld", preview.get("dimension").getAsString());
        assertEquals(-8, preview.getAsJsonObject("first").get("x").getAsInt());
    }

    /** Writes the Manager's data (its stand-in reads data/zianmanager/ of the running world). */
    private static void manager(String file, JsonObject data) throws Exception {
        var path = dir.resolve("world/data/zianmanager/" + file);
        // The data/zianmanager folder may not exist yet in the test world.
        Files.createDirectories(path.getParent());
        Files.writeString(path, data.toString());
    }

    /** Runs first: once an import is complete the page reads only its receipt. */
    @Test @Order(1) void managerImportIsRefusedWhileLegacyEncountersRun() throws Exception {
        // One run still WAITING is enough to block the import: the page then has a notice and no
        // actions.
        manager("encounters.json", JsonParser.parseString("{\"runs\":{\"old\":{\"phase\":\"WAITING\"}}}").getAsJsonObject());
        var page = request("manager_import", "");
        assertEquals("Finaliza o cancela los encuentros antiguos de Manager antes de importar; sus premios pendientes se conservan allí", page.get("notice").getAsString());
        assertEquals(0, page.getAsJsonArray("actions").size());
        // Overwriting the same file with the run COMPLETE unlocks the single import action.
        manager("encounters.json", JsonParser.parseString("{\"runs\":{\"old\":{\"phase\":\"COMPLETE\"}}}").getAsJsonObject());
        assertEquals(1, request("manager_import", "").getAsJsonArray("actions").size());
    }

    @Test void managerImportCopiesCollidingDefinitionsUnderNewIdsWithBackupReceiptAndDisabledZones() throws Exception {
        game.player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BOOK));
        // Creating loot "reliquia" and zone "bastion" locally makes every id in the export collide
        // with an existing definition.
        run("tp 20.5 64 20.5"); run("zianmobs loot create reliquia"); run("zianmobs zone create bastion snowbone 6");
        var gson = AtomicJson.GSON;
        // The exported mob and zone point at the loot, so the import has to rewrite those
        // references as well as rename.
        var mob = gson.toJsonTree(zones().config.mobs().get("snowbone")).getAsJsonObject(); mob.addProperty("loot", "reliquia");
        var zone = gson.toJsonTree(zones().zone("bastion")).getAsJsonObject(); zone.addProperty("completionLoot", "reliquia");
        var export = JsonParser.parseString("{\"schema\":2,\"mobs\":{},\"loot\":{},\"zones\":{}}").getAsJsonObject();
        export.getAsJsonObject("mobs").add("snowbone", mob);
        export.getAsJsonObject("loot").add("reliquia", gson.toJsonTree(zones().config.loot().get("reliquia")));
        export.getAsJsonObject("zones").add("bastion", zone);
        manager("combat.json", export);
        // Snapshot taken before any import, compared later with the backup file.
        var before = json("config.json");

        var page = request("manager_import", "");
        assertEquals("Se copiarán definiciones; las zonas nuevas quedan desactivadas y los cofres no se trasladan.", page.get("notice").getAsString());
        // The preview counts one mob, one loot table and one zone.
        assertEquals(List.of("1", "1", "1"), List.of("mobs", "loot", "zones").stream().map(k -> page.getAsJsonObject("values").get(k).getAsString()).toList());
        // The export changes after the preview: the confirmation is refused and nothing is copied.
        zone.addProperty("name", "Bastión"); manager("combat.json", export);
        // Confirming with the first preview's token after the export changed is refused.
        assertEquals("Cambió Manager. Vuelve a revisar la vista previa antes de importar", act(page, "import", Map.of()).get("notice").getAsString());
        assertFalse(zones().config.mobs().containsKey("mgr_snowbone"));

        // A fresh preview supplies a token that matches the current export.
        act(request("manager_import", ""), "import", Map.of());
        // Each colliding id gains the "mgr_" prefix, and the mob's loot reference follows it.
        assertEquals("mgr_reliquia", zones().config.mobs().get("mgr_snowbone").loot());
        var imported = zones().zone("mgr_bastion");
        // The imported zone is disabled, and both its completion loot and its team point at the
        // renamed copies.
        assertFalse(imported.enabled()); assertEquals("mgr_reliquia", imported.completionLoot()); assertEquals(List.of("mgr_snowbone"), imported.team());
        // The backup holds the config exactly as it was before the import.
        assertEquals(before, json("config-before-manager-combat-import.json"));
        var receipt = json("manager-combat-transfer.json");
        assertEquals("COMPLETE", receipt.get("phase").getAsString());
        // The receipt maps each original id, keyed by kind, to its new one.
        assertEquals("mgr_bastion", receipt.getAsJsonObject("identifiers").get("zone:bastion").getAsString());
        assertEquals("Importación terminada. Las zonas importadas se activan desde Zonas y encuentros.", request("manager_import", "").get("notice").getAsString());
    }

    @Test void mobSaveEquipUnequipDelete() throws Exception {
        // An empty id is derived from the name: "Lobo gris" → "mob_lobo_gris".
        var saved = act(request("mob", ""), "save", Map.of("id", "", "name", "Lobo gris", "health", "42"));
        assertEquals("mob_lobo_gris", saved.get("id").getAsString());
        assertEquals("Cambios aplicados.", saved.get("notice").getAsString());
        assertEquals(42.0, zones().config.mobs().get("mob_lobo_gris").health());

        game.player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.DIAMOND, 3));
        act(saved, "equip", Map.of("slot", "offhand"));
        // The main hand holds 3 diamonds, but the stored equipment is the SNBT of a single
        // diamond.
        assertEquals(Map.of("offhand", new ItemStack(Items.DIAMOND).save(game.server.registryAccess()).toString()),
                zones().config.mobs().get("mob_lobo_gris").equipment());
        // view() supplies the newest page and token; the token of `saved` is already used.
        act(view(), "unequip", Map.of("slot", "offhand"));
        assertTrue(zones().config.mobs().get("mob_lobo_gris").equipment().isEmpty());

        var list = act(view(), "delete", Map.of());
        assertEquals("mobs", list.get("section").getAsString());
        assertFalse(zones().config.mobs().containsKey("mob_lobo_gris"));
    }

    @Test void appearanceSavesTheNpcAndOpensItsSkillsWhichSave() throws Exception {
        // Takes the first mob whose id starts with "npc_"; orElseThrow fails the test when there
        // is none.
        var id = zones().config.mobs().keySet().stream().filter(key -> key.startsWith("npc_")).findFirst().orElseThrow();
        var npc = act(request("mob", id), "appearance", Map.of("name", "Guardián"));
        assertEquals("Guardián", zones().config.mobs().get(id).name());
        assertEquals("npc", npc.get("section").getAsString());
        // NPC skills go to Tuning.current.npcs, not to the mob definition.
        act(npc, "save", Map.of("range", "20", "hostile", "false", "wither", "true"));
        var profile = Tuning.current.npcs().get(id);
        assertEquals(20.0, profile.range());
        assertFalse(profile.hostile());
        assertTrue(profile.wither());
    }

    @Test void zoneSavePointsCenterAndPreview() throws Exception {
        run("tp 0.5 64 0.5");
        // An empty id again comes from the name: "Cripta" → "zone_cripta".
        var zone = act(request("zone", ""), "save", Map.of("id", "", "name", "Cripta", "repeatTeam", "cursed_one_forest", "spawnMode", "POINTS"));
        assertEquals("zone_cripta", zone.get("id").getAsString());
        zone = act(zone, "point_add", Map.of());
        assertEquals(0.5, zones().zone("zone_cripta").points().getFirst().x());
        run("tp 3.5 64 3.5");
        // point_move on index 0 moves the first point to the player at x 3.5, and point_add then
        // appends a second point.
        zone = act(act(zone, "point_move", Map.of("point", "0")), "point_add", Map.of());
        assertEquals(2, zones().zone("zone_cripta").points().size());
        assertEquals(3.5, zones().zone("zone_cripta").points().getFirst().x());
        zone = act(zone, "point_remove", Map.of("point", "1"));
        assertEquals(1, zones().zone("zone_cripta").points().size());
        run("tp 1.5 64 -2.5");
        zone = act(zone, "center", Map.of());
        var center = zones().zone("zone_cripta").center();
        // From feet at (1.5, 64, −2.5) the centre is stored as (1, 63, −3): x and z rounded down,
        // y one below the feet.
        assertEquals(1.0, center.x()); assertEquals(63.0, center.y()); assertEquals(-3.0, center.z());

        var stored = zones().zone("zone_cripta");
        ZoneLines.receive("{\"zonePreview\":null}");
        // With the centre at x 1 and radiusX 3, the preview's first corner is at 1 − 3 = −2. The
        // unsaved name "Otra" is echoed back in values.
        zone = act(zone, "preview", Map.of("radiusX", "3", "name", "Otra"));
        assertEquals("Vista temporal; no modifica ni guarda la zona.", zone.get("notice").getAsString());
        assertEquals("Otra", zone.getAsJsonObject("values").get("name").getAsString());
        assertEquals(-2, ZoneLines.preview().getAsJsonObject("first").get("x").getAsInt());
        // Identity, not equality: the stored zone object is not replaced at all.
        assertSame(stored, zones().zone("zone_cripta"), "a preview saves nothing");
        zone = act(zone, "preview_stop", Map.of());
        assertNull(ZoneLines.preview());

        // A fixed (non-scalable) wave of two at saved points needs two points; the zone stays as stored.
        var refused = act(zone, "save", Map.of("enabled", "true", "scalable", "false", "repeatTeam", "cursed_one_forest,cursed_one_forest"));
        // With one point and a fixed team of two, saving is refused.
        assertEquals("Esta oleada fija necesita 2 puntos. Añádelos o usa cantidad automática en Encuentro", refused.get("notice").getAsString());
        assertFalse(zones().zone("zone_cripta").enabled());
    }

    @Test void zoneCancelStopsARunningEncounterThenDeleteRemovesIt() throws Exception {
        run("tp 0.5 64 0.5");
        var zone = act(request("zone", ""), "save", Map.of("id", "arena", "name", "Arena", "repeatTeam", "cursed_one_ice"));
        zone = act(zone, "save", Map.of("enabled", "true"));
        // Forty ticks give the enabled zone time to start its encounter, which the ledger then
        // reports as ACTIVE.
        game.tick(40);
        assertEquals("ACTIVE", zones().ledger.get("arena").phase().name());
        var run = zones().ledger.get("arena").uuid().toString();
        zone = act(zone, "cancel", Map.of());
        assertEquals("CANCELLED", zones().ledger.get("arena").phase().name());
        assertFalse(zones().zone("arena").enabled());
        // Mobs of a run carry its uuid under "ZianMobsRun"; after cancel no entity in the
        // overworld keeps it.
        for (var entity : game.server.overworld().getAllEntities())
            assertFalse(entity.getPersistentData().getString("ZianMobsRun").equals(run), "run mobs are discarded");
        var list = act(zone, "delete", Map.of());
        assertEquals("zones", list.get("section").getAsString());
        assertFalse(zones().config.zones().containsKey("arena"));
    }

    @Test void lootSaveAddEditRemoveDelete() throws Exception {
        var loot = act(request("loot", ""), "save", Map.of("id", "tesoro", "rolls", "2"));
        assertEquals(2, zones().config.loot().get("tesoro").rolls());
        game.player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_INGOT, 5));
        // add takes the item from the 5 iron ingots in the main hand; weight, min and max come
        // from the form.
        loot = act(loot, "add", Map.of("weight", "30", "min", "1", "max", "4"));
        assertEquals(1, loot.getAsJsonArray("entries").size());
        assertTrue(zones().config.loot().get("tesoro").entries().getFirst().item().contains("minecraft:iron_ingot"));
        loot = act(loot, "edit_entry", Map.of("entry", "0", "weight", "70", "min", "2", "max", "3"));
        var entry = zones().config.loot().get("tesoro").entries().getFirst();
        assertEquals(70, entry.weight()); assertEquals(2, entry.min()); assertEquals(3, entry.max());
        loot = act(loot, "remove_entry", Map.of("entry", "0"));
        assertTrue(zones().config.loot().get("tesoro").entries().isEmpty());
        // This delete uses the "delete_confirmed" operation and returns to the "lootlist" section.
        var list = act(loot, "delete_confirmed", Map.of());
        assertEquals("lootlist", list.get("section").getAsString());
        assertFalse(zones().config.loot().containsKey("tesoro"));
    }

    @Test void attackSaveKeepsFieldsTheFormLacks() throws Exception {
        var before = Tuning.attack("oni_brute");
        act(request("attack", "oni_brute"), "save", Map.of("multiplier", "2.5", "roarRadius", "12"));
        var after = Tuning.attack("oni_brute");
        assertEquals(2.5, after.multiplier()); assertEquals(12.0, after.roarRadius());
        // windup and leap are missing from the submitted form, yet keep their earlier values.
        assertEquals(before.windup(), after.windup());
        assertEquals(before.leap(), after.leap());
    }

    @Test void itemGiveAddsATestItem() throws Exception {
        // The item is looked up by its registry id; give adds exactly one to the inventory.
        var rupee = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("zianmobs", "toffy_rupee"));
        int before = game.player.getInventory().countItem(rupee);
        assertEquals("Cambios aplicados.", act(request("item", "toffy_rupee"), "give", Map.of()).get("notice").getAsString());
        assertEquals(before + 1, game.player.getInventory().countItem(rupee));
    }

    @Test void settingsSave() throws Exception {
        act(request("settings", ""), "save", Map.of("bossbars", "false", "leash", "false"));
        // The expected record has the two submitted flags false and its remaining flag true.
        assertEquals(new Tuning.Settings(true, false, false), Tuning.current.settings());
        assertFalse(json("tuning.json").getAsJsonObject("settings").get("bossbars").getAsBoolean());
    }

    @Test void reviewInspectMovesRetiredItemsAndClaimResolveRecordsTheAdmin() throws Exception {
        var owner = game.player.getUUID();
        var claim = UUID.randomUUID();
        // The claim holds one ITEM part for zianmobs:kraber_sniper and starts PENDING.
        zones().rewards.reserveAt(owner, "mob.test", new RewardDefinition("", 0, List.of("{id:\"zianmobs:kraber_sniper\",count:1}")),
                System.currentTimeMillis(), claim, false);
        // inspect moves the retired item's PENDING part to REVIEW_REQUIRED instead of delivering
        // it.
        var list = act(request("review", ""), "inspect", Map.of());
        assertEquals("reviewlist", list.get("section").getAsString());
        assertEquals(owner.toString(), list.get("id").getAsString());
        assertTrue(list.getAsJsonArray("entries").get(0).getAsJsonObject().get("name").getAsString().endsWith("Requiere revisión"));
        assertEquals("REVIEW_REQUIRED", zones().rewards.get(owner, claim).parts().getFirst().phase().name());

        var page = request("claim", owner + "|" + claim);
        assertTrue(page.toString().contains("1 · Objeto retirado: zianmobs:kraber_sniper · REVIEW_REQUIRED"));
        // The page numbers parts from 1, so "part" "1" resolves the first part, index 0.
        act(page, "resolve", Map.of("part", "1", "evidence", "entregado a mano"));
        assertEquals("RESOLVED", zones().rewards.get(owner, claim).parts().getFirst().phase().name());
        var resolution = json("claims.json").getAsJsonArray("resolutions").get(0).getAsJsonObject();
        // The resolution in claims.json records the acting admin's UUID and the evidence text.
        assertEquals(owner.toString(), resolution.get("actor").getAsString());
        assertEquals("entregado a mano", resolution.get("evidence").getAsString());
    }

    @Test void aTokenOpensOneActionAndAnySaveRetiresOlderForms() throws Exception {
        var form = request("settings", "");
        var older = request("attack", "cursed_one_ice");
        act(form, "save", Map.of("leash", "true"));
        int told = game.player.systemMessages.size();
        // The Action reuses the token `form` already spent, so it is refused with a chat line and
        // nothing changes.
        var replay = act(form, "save", Map.of("leash", "false"));
        assertEquals("Formulario caducado; vuelve a abrirlo", chatSince(told));
        assertEquals("true", replay.getAsJsonObject("values").get("leash").getAsString(), "the replay changed nothing");
        assertTrue(Tuning.current.settings().leash());
        // `older` was opened before the save and never used, yet its token is no longer accepted.
        act(older, "save", Map.of("cooldown", "99"));
        assertEquals("Formulario caducado; vuelve a abrirlo", chatSince(told + 1));
        assertFalse(Tuning.attack("cursed_one_ice").cooldown() == 99);
    }

    @Test void anErrorReopensTheFormWithTheSubmittedValuesAndAFreshToken() throws Exception {
        var form = request("mob", "cursed_one_crystal");
        // "mucha" is not a number: the form reopens with the submitted values, marked unsaved, and
        // the stored name stays "cursed_one_crystal".
        var back = act(form, "save", Map.of("health", "mucha", "name", "Cristal"));
        assertEquals("Número inválido en health", back.get("notice").getAsString());
        assertEquals("mucha", back.getAsJsonObject("values").get("health").getAsString());
        assertEquals("Cristal", back.getAsJsonObject("values").get("name").getAsString());
        assertTrue(back.get("unsaved").getAsBoolean());
        assertEquals("cursed_one_crystal", zones().config.mobs().get("cursed_one_crystal").name());
        // `back` carries a fresh token, so the corrected save goes through.
        act(back, "save", Map.of("health", "60", "name", "Cristal"));
        assertEquals(60.0, zones().config.mobs().get("cursed_one_crystal").health());
    }

    @Test void aMobUsedByAZoneCannotBeDeleted() throws Exception {
        run("tp 0.5 64 0.5");
        run("zianmobs zone create guarida snowbone 6");
        // The zone created just above lists snowbone, which blocks the delete.
        var back = act(request("mob", "snowbone"), "delete", Map.of());
        assertEquals("Una zona utiliza esta criatura", back.get("notice").getAsString());
        assertTrue(zones().config.mobs().containsKey("snowbone"));
    }

    @Test void requestsCloserThan100msAreRefusedAndNonAdminsAreTurnedAway() throws Exception {
        var home = request("home", "");
        int told = game.player.systemMessages.size();
        // Sent directly, without the pacing in send, so it reaches the server inside the 100 ms
        // gate.
        PacketDistributor.sendToServer(new MobsNetwork.Request("tools", ""));
        assertEquals("Espera un instante antes de otra operación", chatSince(told));
        // A refused request leaves the same screen open.
        assertSame(home, view());

        var form = request("settings", "");
        var profile = game.player.getGameProfile();
        // Removing operator status drops the player below permission level 2.
        game.server.getPlayerList().deop(profile);
        try {
            request("tools", "");
            assertEquals("Necesitas permiso de administrador (nivel 2)", chatSince(told + 1));
            assertSame(form, view());
            // A form opened while still an operator is refused too, and the zones setting stays
            // true.
            act(form, "save", Map.of("zones", "false"));
            assertEquals("Necesitas permiso de administrador (nivel 2)", chatSince(told + 2));
            assertTrue(Tuning.current.settings().zones());
        } finally { game.server.getPlayerList().op(profile); }
        assertEquals("tools", request("tools", "").get("section").getAsString());
    }
}
