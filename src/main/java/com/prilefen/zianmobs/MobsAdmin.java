/*
 * Backs a server-side admin editor whose Spanish-language forms are built as JSON pages and sent
 * to the client through MobsNetwork. request and snapshot build a page for a section and id, and
 * form or loot issue an edit token for it. action consumes that token, applies the submitted
 * values through apply, and sends back the next page. On failure, action rebuilds the same form
 * with the submitted values merged in. Both entry points first run check for permission and rate
 * limiting. Edits are written by replacing the whole Zones.Config or Tuning.Data record.
 */
package com.prilefen.zianmobs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prilefen.zianmobs.core.AdminSections;
import com.prilefen.zianmobs.core.AutomaticIds;
import com.prilefen.zianmobs.core.CenteredZone;
import com.prilefen.zianmobs.core.Definitions;
import com.prilefen.zianmobs.core.EditSessions;
import com.prilefen.zianmobs.core.QuickEncounter;
import com.prilefen.zianmobs.core.ZoneStatus;
import com.prilefen.zianmobs.permission.MobsPermissions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.StreamSupport;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.TieredItem;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public final class MobsAdmin {
    /**
     * Holds the loaded configuration, ledger, rewards and previews; every page and edit reads
     * zones.config at the moment it runs.
     */
    private final Zones zones;
    /**
     * Edit tokens handed out by form and loot and taken back by action; entries for a player are
     * dropped when that player logs out.
     */
    private final EditSessions sessions = new EditSessions();
    /**
     * Last accepted request time per player UUID, in epoch milliseconds, used by check.
     */
    private final Map<UUID, Long> rate = new HashMap<>();
    /**
     * Identity marker for the current configuration; only its reference matters, never its
     * contents.
     */
    private Object revision = new Object();
    /**
     * Reference to the zones.config instance seen by the last revision() call; it is compared with
     * != rather than equals.
     */
    private Zones.Config seenConfig;
    /**
     * Reference to the Tuning.current instance seen by the last revision() call, also compared by
     * identity.
     */
    private Tuning.Data seenTuning;
    /**
     * Entity selector rows computed by dungeonEntities; null until the first call, and only that
     * method assigns it.
     */
    private JsonArray entityChoices;

    /**
     * Returns the same object until zones.config or Tuning.current is replaced by a different
     * instance, then makes a new one. That object goes to sessions.issue and sessions.consume,
     * tying each token to the configuration that was current when its form was built.
     */
    private Object revision() {
        if (seenConfig != zones.config || seenTuning != Tuning.current) {
            seenConfig = zones.config;
            seenTuning = Tuning.current;
            revision = new Object();
        }
        return revision;
    }
    Zones zones() { return zones; }

    /**
     * The logout listener removes both per-player maps' entries for the leaving player, so neither
     * map keeps rows for players who are offline.
     */
    MobsAdmin(Zones zones) {
        this.zones = zones;
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent event) -> {
            sessions.remove(event.getEntity().getUUID());
            rate.remove(event.getEntity().getUUID());
        });
    }

    /**
     * Drops every session and rate-limit entry at once; the cached entity selector in
     * entityChoices is left as it is.
     */
    void clear() {
        sessions.clear();
        rate.clear();
    }

    /**
     * Runs in order: permission check, then zones.ready(), then rate limit. The timestamp is
     * stored only when a call passes, so a rejected call does not push the window forward.
     * Example: accepted at 1000 ms, a call at 1050 is refused and a call at 1100 passes. A first
     * call compares against 0 and always passes the rate test.
     */
    private void check(ServerPlayer player) {
        if (!MobsPermissions.allows(player, "admin")) {
            throw new IllegalArgumentException("Necesitas permiso de administrador (nivel 2)");
        }
        zones.ready();
        long now = System.currentTimeMillis();
        if (now - rate.getOrDefault(player.getUUID(), 0L) < 100) {
            throw new IllegalArgumentException("Espera un instante antes de otra operación");
        }
        rate.put(player.getUUID(), now);
    }

    /**
     * Opens a page without consuming a token. For the zone section it also shows the area outline.
     * An existing zone uses its saved center and dimension. A new zone uses the draft center from
     * the page values and the player's current world. Every failure, including an unknown section
     * or id, becomes a chat message instead of a form.
     */
    public void request(ServerPlayer player, String section, String id) {
        try {
            check(player);
            JsonObject view = snapshot(player, section, id, "");
            if (section.equals("zone")) {
                var values = view.getAsJsonObject("values");
                var zone = zones.config.zones().get(id);
                // The radius and height values read next come from the values object that snapshot
                // just filled, so this preview matches the numbers the form will show.
                var center = zone == null ? draftCenter(values, player) : zone.center();
                if (center != null) {
                    var bounds = CenteredZone.bounds(center, integer(values, "radiusX"),
                            integer(values, "radiusZ"), integer(values, "above"), integer(values, "below"));
                    try {
                        zones.previews.show(player, zone == null ? dimension(player) : zone.dimension(),
                                bounds.first(), bounds.second(), zone == null ? List.of() : zone.points(), center);
                    } catch (IllegalArgumentException notLoaded) {
                        // The preview is optional; the form is still sent.
                    }
                }
            }
            // The form is sent even when the preview threw, because only IllegalArgumentException
            // from show is caught inside.
            send(player, view);
        } catch (Exception exception) {
            player.sendSystemMessage(Component.literal(message(exception)));
        }
    }

    private void send(ServerPlayer player, JsonObject data) {
        // The whole page is serialized to one JSON string and sent as a single JsonView packet.
        MobsNetwork.send(player, new MobsNetwork.JsonView(data.toString()));
    }

    private static String message(Exception exception) {
        // Exceptions with a null message, such as a NullPointerException without text, show the
        // generic rejection text instead of "null".
        return exception.getMessage() == null ? "Operación rechazada" : exception.getMessage();
    }

    /**
     * Smallest choice or row object, with an id and a display name; row and action add more
     * properties on top of it.
     */
    private static JsonObject option(String id, String name) {
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("name", name);
        return json;
    }

    /**
     * Entries are sorted by key, not by display name, whatever order the map had. With none set,
     * an empty-id "Ninguno" option comes first, so the client can offer "no selection" for
     * optional references such as loot or an extra boss.
     */
    private static JsonArray choices(Map<String, String> names, boolean none) {
        JsonArray array = new JsonArray();
        if (none) array.add(option("", "Ninguno"));
        names.entrySet().stream().sorted(Map.Entry.comparingByKey())
                .forEach(entry -> array.add(option(entry.getKey(), entry.getValue())));
        return array;
    }

    /**
     * Maps each configured mob id to its visible name; the insertion order does not matter because
     * choices sorts by key.
     */
    private Map<String, String> mobNames() {
        var names = new LinkedHashMap<String, String>();
        zones.config.mobs().forEach((id, mob) -> names.put(id, mob.name()));
        return names;
    }

    /**
     * Tests each registered entity type by constructing an instance in the overworld and keeping
     * only those that are Mob instances. The result is cached in entityChoices. A deep copy is
     * returned on every call, because field attaches the array to a page and later edits of that
     * page must not reach the cache.
     */
    private JsonArray dungeonEntities() {
        if (entityChoices != null) return entityChoices.deepCopy();
        var result = new JsonArray();
        for (var id : BuiltInRegistries.ENTITY_TYPE.keySet().stream().sorted().toList()) {
            String key = id.toString();
            // These two ids are left out by name before any instance is created, so they never
            // appear in the selector.
            if (key.equals("zianmanager:dialogue_npc") || key.startsWith("zianmobs:companion_")) continue;
            try {
                var type = BuiltInRegistries.ENTITY_TYPE.get(id);
                var entity = type.create(zones.server.overworld());
                if (!(entity instanceof Mob)) continue;
                var row = option(key, key);
                // A row is marked hostile when any of three tests holds: the MONSTER category, the
                // Enemy interface, or the zianmobs namespace.
                row.addProperty("hostile", type.getCategory() == MobCategory.MONSTER
                        || entity instanceof Enemy || id.getNamespace().equals("zianmobs"));
                result.add(row);
            } catch (Exception error) {
                ZianMobs.LOGGER.debug("Entity cannot be used in the dungeon selector: {}", id, error);
            }
        }
        entityChoices = result;
        return result.deepCopy();
    }

    private JsonArray lootChoices() {
        var names = new LinkedHashMap<String, String>();
        zones.config.loot().keySet().forEach(id -> names.put(id, id));
        return choices(names, true);
    }

    /**
     * Common header shared by list pages and forms; notice may be empty, and the home page
     * overwrites it afterwards.
     */
    private static JsonObject base(String section, String id, String title, String notice) {
        var page = new JsonObject();
        page.addProperty("section", section);
        page.addProperty("id", id);
        page.addProperty("title", title);
        page.addProperty("notice", notice);
        return page;
    }

    /**
     * Appends a navigation row; section says which page the client opens when the row is picked,
     * and id is passed along with it.
     */
    private static void row(JsonObject page, String section, String id, String name) {
        var row = option(id, name);
        row.addProperty("section", section);
        page.getAsJsonArray("entries").add(row);
    }

    /**
     * Adds a field descriptor and its current value in one step. The value is always stored as
     * String.valueOf, so booleans become "true"/"false" (matching what bool accepts), doubles
     * become for example "30.0", and null becomes "null". Requires a page built by form, since
     * base alone has no fields or values.
     */
    private void field(JsonObject page, String key, String label, String kind, Object value, JsonArray choices) {
        var json = new JsonObject();
        json.addProperty("key", key);
        json.addProperty("label", label);
        json.addProperty("kind", kind);
        json.addProperty("group", AdminSections.field(page.get("section").getAsString(), key));
        if (choices != null) json.add("choices", choices);
        page.getAsJsonArray("fields").add(json);
        // Values are keyed by field key, so adding the same key twice keeps only the last value
        // but leaves two descriptors.
        page.getAsJsonObject("values").addProperty(key, String.valueOf(value));
    }
    private void field(JsonObject page, String key, String label, String kind, Object value) {
        field(page, key, label, kind, value, null);
    }

    /**
     * A non-null confirm text is sent along with the action; a null confirm leaves the property
     * out.
     */
    private static void action(JsonObject page, String id, String label, String confirm) {
        var action = option(id, label);
        action.addProperty("label", label);
        action.addProperty("group", AdminSections.action(page.get("section").getAsString(), id));
        if (confirm != null) action.addProperty("confirm", confirm);
        page.getAsJsonArray("actions").add(action);
    }

    /**
     * Builds an editable page: base header, back target, a fresh session token for this player,
     * section and id, and empty fields, values and actions containers that field and action fill.
     */
    private JsonObject form(ServerPlayer player, String section, String id, String title, String back,
                            String notice) {
        var page = base(section, id, title, notice);
        page.addProperty("back", back);
        page.addProperty("token", sessions.issue(player.getUUID(), section, id,
                System.currentTimeMillis(), revision()).token().toString());
        page.add("fields", new JsonArray());
        page.add("values", new JsonObject());
        page.add("actions", new JsonArray());
        return page;
    }

    /**
     * Builds the page for a section. List sections return early with navigation entries, and every
     * other section returns an editable form. Any unknown section ends at the final throw.
     * "npcnew" and "bossnew" are only markers for creating a record: they are rewritten to "mob"
     * and set newNpc or newBoss, which change the draft defaults.
     */
    JsonObject snapshot(ServerPlayer player, String section, String id, String notice) {
        zones.ready();
        boolean newNpc = section.equals("npcnew");
        boolean newBoss = section.equals("bossnew");
        if (newNpc || newBoss) section = "mob";
        // section is reassigned above and so is not effectively final; this copy is what the
        // filter lambda below may capture.
        String selectedSection = section;
        // These nine sections produce list pages without a token, fields or actions, only entries.
        if (List.of("home", "mobs", "lootlist", "zones", "gear", "attacks", "npcs", "bosses", "tools").contains(section)) {
            String title = switch (section) {
                case "npcs" -> "NPC de combate";
                case "mobs" -> "Criaturas normales";
                case "bosses" -> "Jefes";
                case "tools" -> "Ajustes y herramientas";
                case "lootlist" -> "Recompensas";
                case "zones" -> "Zonas y encuentros";
                case "gear" -> "Catálogo de equipo";
                case "attacks" -> "Ataques de las criaturas";
                default -> "Zian Mobs · Administración";
            };
            var page = base(section, id, title, notice);
            page.add("entries", new JsonArray());
            switch (section) {
                // The home notice is replaced outright, so a notice passed in by the caller is
                // never shown on this page.
                case "home" -> {
                    for (var entry : List.of(Map.entry("npcs", "NPC de combate"), Map.entry("mobs", "Criaturas normales"),
                            Map.entry("bosses", "Jefes"), Map.entry("zones", "Zonas y encuentros"),
                            Map.entry("lootlist", "Recompensas"), Map.entry("gear", "Catálogo de equipo"),
                            Map.entry("companions", "Compañeros"), Map.entry("tools", "Ajustes y herramientas"))) {
                        row(page, entry.getKey(), "", entry.getValue());
                    }
                    page.addProperty("notice", "1. Crea una criatura   2. Equípala   3. Añádela a una zona");
                }
                case "tools" -> {
                    row(page, "manager_import", "", "Importar combate antiguo de Manager…");
                    row(page, "attacks", "", "Ataques de Cursed One y Oni");
                    row(page, "settings", "", "Ajustes del mundo");
                    row(page, "review", "", "Revisar premios pendientes");
                }
                // Bosses list every boss mob. Normal creatures exclude both bosses and combat
                // NPCs. The npcs case below filters only on the entity, so a combat NPC marked as
                // boss appears under both Jefes and NPC de combate.
                case "mobs", "bosses" -> zones.config.mobs().values().stream()
                        .filter(mob -> selectedSection.equals("bosses") ? mob.boss()
                                : !mob.boss() && !mob.entity().equals("zianmobs:combat_npc"))
                        .sorted(Comparator.comparing(Definitions.MobSpec::id))
                        .forEach(mob -> row(page, "mob", mob.id(), mob.name()));
                case "npcs" -> zones.config.mobs().values().stream()
                        .filter(mob -> mob.entity().equals("zianmobs:combat_npc"))
                        .sorted(Comparator.comparing(Definitions.MobSpec::id))
                        .forEach(mob -> row(page, "mob", mob.id(), mob.name()));
                case "lootlist" -> zones.config.loot().keySet().stream().sorted()
                        .forEach(key -> row(page, "loot", key, key));
                // Each zone row appends its live state from ZoneStatus, using the ledger entry,
                // the current time and the global zones switch.
                case "zones" -> zones.config.zones().values().stream()
                        .sorted(Comparator.comparing(Definitions.ZoneSpec::id))
                        .forEach(zone -> row(page, "zone", zone.id(), zone.name() + " · "
                                + ZoneStatus.text(zone, zones.ledger.get(zone.id()),
                                System.currentTimeMillis(), Tuning.current.settings().zones())));
                default -> {}
            }
            // newSection tells the client which section its create button opens: bossnew pre-marks
            // the draft as a boss, and plain mob does not.
            if (section.equals("mobs") || section.equals("bosses")) {
                page.addProperty("newSection", section.equals("bosses") ? "bossnew" : "mob");
            }
            if (section.equals("npcs")) page.addProperty("newSection", "npcnew");
            if (section.equals("lootlist")) page.addProperty("newSection", "loot");
            if (section.equals("zones")) page.addProperty("newSection", "zone");
            // Gear and attack rows come from fixed lists, not from the saved configuration; attack
            // names are resolved through translation keys.
            if (section.equals("gear")) for (var item : Gear.CATALOG) row(page, "item", item.id(), GearStyle.name(item));
            if (section.equals("attacks")) for (var key : List.of("cursed_one_forest", "cursed_one_ice",
                    "cursed_one_crystal", "oni_brute")) row(page, "attack", key,
                    Component.translatable("entity.zianmobs." + key).getString());
            return page;
        }
        // The import form shows what ManagerCombatBridge would add, without saving anything. The
        // preview digest goes only into values, as "source", with no matching field. It comes back
        // with the submitted values and is handed to ManagerCombatBridge.apply. When the preview
        // reports done, no fields or import action are added.
        if (section.equals("manager_import")) {
            var page = form(player, section, "", "Importar combate de Manager", "tools", notice);
            page.addProperty("saveButton", false);
            try {
                var preview = ManagerCombatBridge.preview(zones);
                if (notice.isBlank()) page.addProperty("notice", preview.notice());
                if (!preview.done()) {
                    page.getAsJsonObject("values").addProperty("source", preview.digest());
                    field(page, "mobs", "Criaturas y jefes que se añadirán", "text", preview.plan().addedMobs());
                    field(page, "loot", "Tablas de combate que se añadirán", "text", preview.plan().addedLoot());
                    field(page, "zones", "Zonas desactivadas que se añadirán", "text", preview.plan().addedZones());
                    // Every field added above is marked read-only, so these three lists are
                    // information and cannot be edited.
                    for (var field : page.getAsJsonArray("fields")) field.getAsJsonObject().addProperty("readonly", true);
                    action(page, "import", "Importar estas definiciones…",
                            "Se guardará una copia de seguridad. No se sobrescriben "
                                    + "IDs existentes: las colisiones reciben otra referencia. Las zonas importadas "
                                    + "quedan desactivadas. Los cofres, NPC, bóvedas y premios pendientes permanecen "
                                    + "en Manager.");
                }
            } catch (Exception exception) {
                // A preview failure keeps the form but puts the exception text in the notice,
                // replacing any notice passed in.
                page.addProperty("notice", message(exception));
            }
            return page;
        }
        if (section.equals("mob")) {
            // An empty id builds a draft that is never saved here. Its entity and name depend on
            // newNpc, and its boss flag on newBoss. An unknown non-empty id fails through
            // requireNonNull with the "Criatura inexistente" message.
            var mob = id.isEmpty() ? new Definitions.MobSpec("nuevo", newNpc ? "Nuevo NPC" : "Nueva criatura",
                    newNpc ? "zianmobs:combat_npc" : "zianmobs:cursed_one_forest", 30.0, 4.0, 0.0, 0.0, 0.0,
                    List.of(), Map.of(), "", newBoss)
                    : Objects.requireNonNull(zones.config.mobs().get(id), "Criatura inexistente");
            // The back target follows the record: boss first, then combat NPC, otherwise the
            // normal creature list.
            var page = form(player, section, id, "Criatura · " + mob.name(), mob.boss() ? "bosses"
                    : mob.entity().equals("zianmobs:combat_npc") ? "npcs" : "mobs",
                    notice.isBlank() ? "Los cambios se aplican en las próximas apariciones." : notice);
            field(page, "id", id.isEmpty() ? "Identificador automático al guardar" : "Identificador (automático)", "text", id);
            // The id field is the first one added, so index 0 is it; it is read-only because apply
            // ignores a new id for saved records.
            page.getAsJsonArray("fields").get(0).getAsJsonObject().addProperty("readonly", true);
            field(page, "name", "Nombre visible", "text", mob.name());
            field(page, "entity", "Mob / modelo de dungeon", "entity", mob.entity(), dungeonEntities());
            field(page, "boss", "Mostrar como jefe", "bool", mob.boss());
            field(page, "health", "Vida (1–1024)", "number", mob.health());
            field(page, "damage", "Daño base (0–128)", "number", mob.damage());
            field(page, "armor", "Armadura (0–30)", "number", mob.armor());
            field(page, "toughness", "Dureza (0–20)", "number", mob.toughness());
            field(page, "knockback", "Resistencia al empuje (0–1)", "number", mob.knockback());
            // Effects are flattened as id,amplifier,seconds joined by semicolons, the exact format
            // apply splits again. Example: two effects give
            // "minecraft:speed,1,30;minecraft:regeneration,0,10".
            field(page, "effects", "Efectos y duraciones", "effects", String.join(";", mob.effects().stream()
                    .map(effect -> effect.id() + "," + effect.amplifier() + "," + effect.seconds()).toList()));
            field(page, "loot", "Recompensa personal", "choice", mob.loot(), lootChoices());
            // The slot value always starts at mainhand; it only says which slot the equip and
            // unequip actions act on and is not stored in the mob.
            field(page, "slot", "Ranura del equipo", "choice", "mainhand", choices(Map.of("mainhand", "Mano principal",
                    "offhand", "Mano secundaria", "head", "Cabeza", "chest", "Pecho",
                    "legs", "Piernas", "feet", "Pies"), false));
            // Only a saved combat NPC gets the appearance action, which action() turns into a save
            // followed by opening the npc page.
            if (mob.entity().equals("zianmobs:combat_npc") && !id.isEmpty()) {
                action(page, "appearance", "Guardar y abrir habilidades", null);
            }
            action(page, "equip", "Asignar objeto de mi mano", null);
            action(page, "unequip", "Quitar equipo de la ranura", null);
            if (!id.isEmpty()) action(page, "delete", "Eliminar criatura", "Solo se puede eliminar si ninguna zona la utiliza.");
            return page;
        }
        if (section.equals("npc")) {
            // The npc page requires an existing mob whose entity is the combat NPC; a profile that
            // is not yet in Tuning falls back to NpcProfiles.defaults.
            var mob = Objects.requireNonNull(zones.config.mobs().get(id), "NPC inexistente");
            if (!mob.entity().equals("zianmobs:combat_npc")) throw new IllegalArgumentException("Esta criatura no es un NPC");
            var npc = Tuning.current.npcs().getOrDefault(id, NpcProfiles.defaults(id));
            var page = form(player, section, id, "NPC · " + mob.name(), "npcs",
                    notice.isBlank() ? "Arma: configúrala en la plantilla. Habilidades sin daño a bloques." : notice);
            var skins = new LinkedHashMap<String, String>();
            // Skin choices keep catalog order here, but choices sorts them by skin id.
            for (var skin : NpcProfiles.SKINS) skins.put(skin.id(), skin.name());
            field(page, "skin", "Skin", "choice", npc.skin(), choices(skins, false));
            field(page, "slim", "Brazos delgados", "bool", npc.slim());
            field(page, "hostile", "Atacar jugadores al verlos", "bool", npc.hostile());
            field(page, "attackCooldown", "Espera de golpes / arco (ticks)", "number", npc.attackCooldown());
            field(page, "skillCooldown", "Espera entre habilidades (ticks)", "number", npc.skillCooldown());
            field(page, "range", "Alcance a distancia (4–32)", "number", npc.range());
            field(page, "skillDamage", "Daño de habilidades (0–64)", "number", npc.skillDamage());
            field(page, "sonic", "Disparo sónico de Warden", "bool", npc.sonic());
            field(page, "dragon", "Aliento de dragón", "bool", npc.dragon());
            field(page, "wither", "Calaveras de Wither", "bool", npc.wither());
            field(page, "blaze", "Bolas de fuego de Blaze", "bool", npc.blaze());
            return page;
        }
        // A new zone draft is centered on the block under the player, with radii 8 and 8, 4 above
        // and 2 below, one wave, and the area spawn mode. Its center and dimension travel in
        // values as draftCenter and draftDimension, so later previews and the first save use the
        // same draft. Neither has a visible field.
        if (section.equals("zone")) {
            var center = centerPoint(player);
            var bounds = CenteredZone.bounds(center, 8, 8, 4, 2);
            var zone = id.isEmpty()
                    ? new Definitions.ZoneSpec("nueva", dimension(player), bounds.first(),
                            bounds.second(), List.of(), List.of(), 1, 5, 60, "", false, center,
                            8, 8, 4, 2, "Nueva zona")
                    : zones.zone(id);
            var page = form(player, section, id, "Zona · " + zone.name(), "zones",
                    notice.isBlank() ? "Puntos: " + zone.points().size() + " · " + status(zone) : notice);
            // The center is stored as Gson JSON of the point; draftCenter parses it back with the
            // same class.
            page.getAsJsonObject("values").addProperty("draftCenter", new Gson()
                    .toJson(zone.center() == null ? center : zone.center()));
            page.getAsJsonObject("values").addProperty("draftDimension", zone.dimension());
            field(page, "id", id.isEmpty() ? "Identificador automático al guardar" : "Identificador (automático)", "text", id);
            page.getAsJsonArray("fields").get(0).getAsJsonObject().addProperty("readonly", true);
            field(page, "name", "Nombre visible", "text", zone.name());
            field(page, "enabled", "Zona activada", "bool", zone.enabled());
            var bosses = new LinkedHashMap<String, String>();
            zones.config.mobs().values().stream().filter(Definitions.MobSpec::boss)
                    .sorted(Comparator.comparing(Definitions.MobSpec::name))
                    .forEach(mob -> bosses.put(mob.id(), mob.name()));
            field(page, "stages", "Etapas: oleadas y jefes", "stages",
                    new Gson().toJson(id.isEmpty() ? List.of() : zone.encounterStages()), choices(mobNames(), false));
            // The stages field is the last one added at this point, so this attaches the boss list
            // to it as a second choice set.
            page.getAsJsonArray("fields").get(page.getAsJsonArray("fields").size() - 1).getAsJsonObject().add("bossChoices", choices(bosses, false));
            var plan = id.isEmpty() ? List.<Definitions.EncounterStage>of() : zone.encounterStages();
            // encounterMode records whether the saved plan fits the simple repeat editor; apply
            // later reads it to decide between QuickEncounter.repeat and readStages.
            boolean simple = QuickEncounter.simple(plan);
            var wave = plan.stream().filter(stage -> stage.kind() == Definitions.StageKind.WAVE).findFirst();
            page.getAsJsonObject("values").addProperty("encounterMode", simple ? "SIMPLE" : "CUSTOM");
            field(page, "repeatTeam", "Mob de todas las oleadas", "team",
                    wave.map(stage -> String.join(",", stage.team())).orElse(""), choices(mobNames(), false));
            // The wave count is shown as at least 1, so a zone with 0 waves still opens with a
            // valid count.
            field(page, "repeatCount", "Número de oleadas (1–16)", "number", Math.max(1, zone.waveCount()));
            // With no wave stage, for example a new zone, automatic player scaling defaults to
            // true.
            field(page, "scalable", "Cantidad automática según jugadores", "bool",
                    wave.map(stage -> stage.population() == Definitions.Population.POOL).orElse(true));
            // An extra boss is shown only when the plan ends with a BOSS stage, and it is taken
            // from the first mob of that stage's team.
            field(page, "extraBoss", "Jefe final adicional (opcional)", "choice",
                    !plan.isEmpty() && plan.getLast().kind() == Definitions.StageKind.BOSS
                            ? plan.getLast().team().getFirst() : "", choices(bosses, true));
            // New zones and zones with autoSpawn start on AREA; apply saves autoSpawn as spawnMode
            // equals "AREA".
            field(page, "spawnMode", "Lugar de aparición", "choice", id.isEmpty() || zone.autoSpawn() ? "AREA" : "POINTS",
                    choices(Map.of("AREA", "Buscar suelo seguro en toda la zona",
                            "POINTS", "Usar mis puntos guardados"), false));
            field(page, "radiusX", "Radio X (1–64)", "number", zone.radiusX());
            field(page, "radiusZ", "Radio Z (1–64)", "number", zone.radiusZ());
            field(page, "above", "Altura sobre el centro", "number", zone.above());
            field(page, "below", "Profundidad bajo el centro", "number", zone.below());
            field(page, "pause", "Espera entre etapas (s)", "number", zone.pauseSeconds());
            field(page, "respawn", "Reutilización de la zona (s)", "number", zone.respawnSeconds());
            field(page, "loot", "Premio de completar la zona", "choice", zone.completionLoot(), lootChoices());
            // Coordinates are floored, so -3.2 shows as -4, whereas the point labels below
            // truncate with an int cast.
            page.addProperty("centerInfo", "Centro: " + (int) Math.floor(zone.center() == null ? center.x() : zone.center().x())
                    + ", " + (int) Math.floor(zone.center() == null ? center.y() : zone.center().y())
                    + ", " + (int) Math.floor(zone.center() == null ? center.z() : zone.center().z()));
            var pts = new LinkedHashMap<String,String>();
            // Point choices use 0-based keys with 1-based labels. Example: the first point at
            // (10.7, 64.0, -3.2) has key "0" and label "1 · 10, 64, -3". The key is the index that
            // point_move and point_remove pass to the point list.
            for (int i = 0; i < zone.points().size(); i++) { var pt = zone.points().get(i); pts.put(""+i, (i+1)+" · "+(int)pt.x()+", "+(int)pt.y()+", "+(int)pt.z()); }
            field(page, "point", "Punto seleccionado", "choice", zone.points().isEmpty() ? "" : "0", choices(pts, false));
            action(page, "preview", "Ver límites y puntos (60 s)", null);
            action(page, "preview_stop", "Ocultar vista de zona", null);
            action(page, "point_add", "Añadir punto donde estoy", null);
            action(page, "point_move", "Mover punto donde estoy", null);
            action(page, "point_remove", "Quitar punto seleccionado", null);
            action(page, "center", "Fijar centro donde estoy",
                    "Se cambiarán el centro y el mundo. Los puntos fuera de la zona deben corregirse antes de activarla.");
            action(page, "cancel", "Cancelar encuentro",
                    "Retira los mobs de esta zona, la desactiva y conserva las recompensas reservadas.");
            action(page, "delete", "Eliminar zona", "Debes cancelar primero cualquier encuentro activo.");
            return page;
        }
        // Loot pages are built by their own method, which uses a flat field-values object rather
        // than field descriptors.
        if (section.equals("loot")) return loot(player, id, notice);
        if (section.equals("attack")) {
            // Only the four fixed attack ids are accepted; any other id fails before Tuning is
            // read.
            if (!Set.of("cursed_one_forest", "cursed_one_ice", "cursed_one_crystal", "oni_brute").contains(id)) {
                throw new IllegalArgumentException("Ataque inexistente");
            }
            var atk = Tuning.attack(id);
            var page = form(player, section, id, "Ataque · " + id, "attacks", notice.isBlank()
                    ? "20 ticks = 1 segundo. Se aplica a este tipo de criatura." : notice);
            field(page, "enabled", "Ataques activados", "bool", atk.enabled());
            field(page, "cooldown", "Espera entre ataques (ticks)", "number", atk.cooldown());
            field(page, "multiplier", "Multiplicador de daño (0–5)", "number", atk.multiplier());
            // oni_brute has no windup or leap fields but gets the three roar fields, so apply
            // falls back to the stored values for keys the form did not send.
            if (!id.equals("oni_brute")) {
                field(page, "windup", "Preparación (ticks)", "number", atk.windup());
            }
            field(page, "radius", "Alcance de impacto (bloques)", "number", atk.radius());
            if (!id.equals("oni_brute")) {
                field(page, "leap", "Impulso hacia delante (0–1.5)", "number", atk.leap());
            }
            if (id.equals("oni_brute")) {
                field(page, "roarCooldown", "Espera del rugido (ticks)", "number", atk.roarCooldown());
                field(page, "roarSeconds", "Duración de efectos del rugido (s)", "number", atk.roarSeconds());
                field(page, "roarRadius", "Alcance del rugido (1–24)", "number", atk.roarRadius());
            }
            return page;
        }
        if (section.equals("item")) {
            // gearItem rejects ids missing from Gear.ITEMS before the registry is read.
            var item = gearItem(id);
            var stats = Tuning.defaults(item);
            var page = form(player, section, id, "Equipo · " + item.getDefaultInstance().getHoverName().getString(),
                    "gear", notice.isBlank() ? "Valores fijos. Ya no es necesario configurar estadísticas." : notice);
            page.addProperty("saveButton", false);
            // The summary is picked in order: EnhancedBow first, then the toffy_rupee id, then
            // WingItem; anything else shows its maximum durability.
            field(page, "summary", "Características", "text", item instanceof EnhancedBow ? "Flechas +2 de daño base; tensión completa en 0,8 s"
                    : id.equals("toffy_rupee") ? "Manzana encantada: efectos +30% de duración; consumo 2 s"
                    : item instanceof WingsTotem.WingItem ? "Tótem consumible; visión nocturna en mano secundaria"
                    : "Equipo reforzado · durabilidad " + item.getDefaultInstance().getMaxDamage());
            if (!GearAbilities.description(id).isEmpty()) field(page, "ability", "Habilidad", "text", GearAbilities.description(id));
            // The balance line exists only for tiered items and is formatted with the Spanish
            // locale, so decimals use a comma, for example "7,0 de daño · 1,6 de velocidad".
            if (item instanceof TieredItem) field(page, "balance", "Daño / velocidad de ataque", "text", String.format(Locale.forLanguageTag("es"),
                    "%.1f de daño · %.1f de velocidad", stats.damage(), stats.speed()));
            for (var field : page.getAsJsonArray("fields")) field.getAsJsonObject().addProperty("readonly", true);
            action(page, "give", "Recibir un objeto de prueba", null);
            return page;
        }
        // The three global switches map one-to-one onto the Tuning.Settings record that apply
        // rebuilds.
        if (section.equals("settings")) {
            var settings = Tuning.current.settings();
            var page = form(player, section, id, "Ajustes de Zian Mobs", "home",
                    notice.isBlank() ? "Desactivar zonas pausa las apariciones; cancela encuentros para retirar mobs." : notice);
            field(page, "zones", "Activar sistema de zonas", "bool", settings.zones());
            field(page, "bossbars", "Mostrar barras de jefes", "bool", settings.bossbars());
            field(page, "leash", "Mantener mobs dentro de su zona", "bool", settings.leash());
            return page;
        }
        if (section.equals("review")) {
            var page = form(player, section, id, "Revisar entregas", "home",
                    notice.isBlank() ? "Elige un jugador conectado o escribe el UUID de otro jugador."
                    : notice);
            var names = new LinkedHashMap<String, String>();
            // The choice lists online players by UUID string; the requesting player is added when
            // absent, so the default value always has an entry.
            for (var online : zones.server.getPlayerList().getPlayers())
                names.put(online.getUUID().toString(), online.getScoreboardName());
            names.putIfAbsent(player.getUUID().toString(), player.getScoreboardName());
            field(page, "online", "Jugador conectado", "choice", player.getUUID(), choices(names, false));
            field(page, "owner", "UUID de otro jugador (opcional)", "text", "");
            action(page, "inspect", "Consultar entregas pendientes", null);
            return page;
        }
        // The id must be a UUID string, otherwise UUID.fromString throws. reviewRetired runs
        // first, and its exception is wrapped so a checked exception can leave this method. The
        // page is a list without a token, and each row id is "owner|claim" for the claim section.
        if (section.equals("reviewlist")) {
            var owner = UUID.fromString(id);
            try {
                zones.reviewRetired(owner);
            } catch (Exception exception) {
                throw new IllegalStateException(exception);
            }
            var page = base(section, id, "Entregas pendientes", notice);
            page.add("entries", new JsonArray());
            // Only claims that are not complete get a row, each labeled with its reference,
            // trainer and review state.
            for (var claim : zones.rewards.forPlayer(owner)) if (!claim.complete())
                row(page, "claim", owner + "|" + claim.id(), zones.reference(owner, claim.id())
                        + " · " + claim.trainer() + " · " + (claim.review() ? "Requiere revisión" : "Pendiente"));
            return page;
        }
        if (section.equals("claim")) {
            // The id is the "owner|claim" pair written by reviewlist; a missing claim throws
            // rather than showing an empty form.
            var bits = id.split("\\|");
            var claim = zones.rewards.get(UUID.fromString(bits[0]), UUID.fromString(bits[1]));
            if (claim == null) throw new IllegalArgumentException("Entrega inexistente");
            var page = form(player, section, id, "Entrega · " + claim.trainer(), "review",
                    notice.isBlank() ? "Verifica cada parte antes de marcar una compensación como realizada."
                    : notice);
            var parts = new LinkedHashMap<String, String>();
            for (int i = 0; i < claim.parts().size(); i++) {
                var part = claim.parts().get(i);
                // Item parts flagged by ContentRetirement show the serialized item id instead of
                // trying to rebuild the stack; any other kind is labeled as coins.
                var name = part.kind().name().equals("ITEM")
                        ? ContentRetirement.itemTag(part.data())
                        ? "Objeto retirado: " + ContentRetirement.serializedItemId(part.data())
                        : zones.item(part.data()).getHoverName().getString() : "Monedas";
                // Part keys are 1-based, and apply subtracts 1 before resolving. Example: choosing
                // "2" resolves the part at index 1.
                parts.put(""+(i+1), (i+1)+" · "+name+" · "+part.phase());
            }
            field(page, "part", "Parte de la entrega", "choice", "1", choices(parts, false));
            field(page, "evidence", "Prueba de compensación manual", "text", "");
            action(page, "resolve", "Confirmar compensación realizada", "Solo marca la parte como resuelta. Debes haber verificado o entregado manualmente los objetos; no añade premios.");
            return page;
        }
        throw new IllegalArgumentException("Sección desconocida");
    }

    /**
     * The loot page has no field descriptors: "fields" holds plain starting values, and the client
     * draws its own editor from them. A new table starts with category MOB, 1 roll and an empty
     * table. The weight 10, min 1, max 1 and entry 0 values are defaults for adding or editing an
     * entry. It gets its own token like form does.
     */
    private JsonObject loot(ServerPlayer player, String id, String notice) {
        var loot = id.isEmpty() ? null : Objects.requireNonNull(zones.config.loot().get(id), "Tabla inexistente");
        var page = base("loot", id, "Recompensas", notice);
        page.addProperty("token", sessions.issue(player.getUUID(), "loot", id,
                System.currentTimeMillis(), revision()).token().toString());
        var fields = new JsonObject();
        // Map.of gives no iteration order, so the order of these keys in the JSON may vary.
        for (var e : Map.of("id", id, "category", loot == null ? "MOB" : loot.category(),
                "rolls", "" + (loot == null ? 1 : loot.rolls()), "table", loot == null ? "" : loot.table(),
                "independent", "" + (loot != null && loot.independent()), "weight", "10",
                "min", "1", "max", "1", "entry", "0").entrySet()) fields.addProperty(e.getKey(), e.getValue());
        page.add("fields", fields);
        var entries = new JsonArray();
        // Entry rows use the list index as id, which is the number edit_entry and remove_entry
        // send back as "entry".
        if (loot != null) for (int i = 0; i < loot.entries().size(); i++) {
            var e = loot.entries().get(i); var stack = zones.item(e.item());
            var row = option(""+i, stack.getHoverName().getString());
            row.addProperty("display", stack.getHoverName().getString());
            // The icon is the registry key of the rebuilt stack's item, with name and display both
            // set to its hover name.
            row.addProperty("icon", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
            row.addProperty("weight", e.weight());
            row.addProperty("min", e.min());
            row.addProperty("max", e.max());
            entries.add(row);
        }
        page.add("entries", entries);
        return page;
    }

    /**
     * Processes a submitted form. The token is consumed before the JSON is parsed or checked, so a
     * rejected submit still uses it up. Preview operations only redraw. appearance saves the mob
     * and then opens the NPC page. Every other operation goes through apply, and the result picks
     * the next page. Errors after the session is known reopen the same form, and earlier errors go
     * to chat.
     */
    public void action(ServerPlayer player, MobsNetwork.Action packet) {
        EditSessions.Session session = null;
        JsonObject values = null;
        try {
            check(player);
            // consume receives the current revision, so the session store can compare it with the
            // one recorded when the token was issued.
            session = sessions.consume(player.getUUID(), packet.token(), System.currentTimeMillis(), revision());
            values = JsonParser.parseString(packet.json()).getAsJsonObject();
            // At most 32 entries, each a JSON primitive of at most 2048 characters, or 16384 for
            // the stages JSON. Nested objects or arrays fail here before apply sees them.
            if (values.size() > 32 || values.entrySet().stream().anyMatch(entry -> !entry.getValue().isJsonPrimitive()
                    || entry.getValue().getAsString().length() > (entry.getKey().equals("stages") ? 16_384 : 2_048))) {
                throw new IllegalArgumentException("Formulario inválido");
            }
            // Preview and hide change nothing that is saved. The redrawn form keeps the submitted
            // values through reopen and opens on the Tamaño group. The center used is the saved
            // one when present, otherwise the draft center.
            if (session.section().equals("zone") && Set.of("preview", "preview_stop").contains(packet.operation())) {
                if (packet.operation().equals("preview_stop")) zones.previews.hide(player.getUUID());
                else {
                    var previous = zones.config.zones().get(session.id());
                    var center = previous == null || previous.center() == null ? draftCenter(values, player) : previous.center();
                    var bounds = CenteredZone.bounds(center, integer(values, "radiusX"), integer(values, "radiusZ"),
                            integer(values, "above"), integer(values, "below"));
                    zones.previews.show(player, previous == null ? dimension(player) : previous.dimension(),
                            bounds.first(), bounds.second(), previous == null ? List.of() : previous.points(), center);
                }
                var view = reopen(player, session.section(), session.id(), values,
                        "Vista temporal; no modifica ni guarda la zona.");
                view.addProperty("selectedGroup", "Tamaño");
                send(player, view);
                return;
            }
            if (session.section().equals("mob") && packet.operation().equals("appearance")) {
                // The mob is saved with the "save" operation first, so that a failed save skips
                // the NPC page and falls into the catch instead.
                apply(player, "mob", session.id(), "save", values);
                send(player, snapshot(player, "npc", session.id(), ""));
                return;
            }
            // apply returns the id to show next. "deleted" sends the player to the section's
            // parent list with an empty id, and a review result opens reviewlist for the returned
            // owner UUID.
            var next = apply(player, session.section(), session.id(), packet.operation(), values);
            send(player, snapshot(player, next.equals("deleted") ? back(session.section())
                    : session.section().equals("review") ? "reviewlist" : session.section(),
                    next.equals("deleted") ? "" : next, "Cambios aplicados."));
        } catch (Exception exception) {
            if (session != null) {
                try {
                    // Reopening builds a new snapshot, which issues a fresh token, so the form can
                    // be submitted again after an error. If reopening itself fails, for example
                    // because the record was deleted, the message goes to chat.
                    send(player, reopen(player, session.section(), session.id(), values, message(exception)));
                } catch (Exception ignored) {
                    player.sendSystemMessage(Component.literal(message(exception)));
                }
            } else player.sendSystemMessage(Component.literal(message(exception)));
        }
    }

    /**
     * Builds a fresh page and copies back each submitted primitive whose key the page's values
     * already contain. Submitted keys unknown to the page are ignored. unsaved is true when any
     * copied value differs from the stored one. Loot pages have no "values" object, so they come
     * back unmerged.
     */
    private JsonObject reopen(ServerPlayer player, String section, String id, JsonObject submitted,
                              String notice) {
        var view = snapshot(player, section, id, notice);
        if (submitted != null && view.has("values")) {
            var target = view.getAsJsonObject("values");
            boolean dirty = false;
            for (String key : new ArrayList<>(target.keySet())) if (submitted.has(key)
                    && submitted.get(key).isJsonPrimitive()) {
                dirty |= !target.get(key).getAsString().equals(submitted.get(key).getAsString());
                target.add(key, submitted.get(key));
            }
            view.addProperty("unsaved", dirty);
        }
        return view;
    }

    /**
     * Maps a deleted record's section to its list; every other section returns to home.
     */
    private static String back(String section) {
        return switch (section) { case "mob" -> "mobs"; case "zone" -> "zones";
            case "loot" -> "lootlist"; default -> "home"; };
    }

    /**
     * Missing keys fail with the field name, and present values are trimmed. Example: " 12 "
     * becomes "12".
     */
    private static String text(JsonObject values, String key) {
        if (!values.has(key)) throw new IllegalArgumentException("Falta el campo " + key);
        return values.get(key).getAsString().trim();
    }
    /**
     * NaN and Infinity parse as doubles but are rejected here; every failure, including a missing
     * key, is reported as an invalid number for that key.
     */
    private static double number(JsonObject values, String key) {
        try {
            double result = Double.parseDouble(text(values, key));
            if (!Double.isFinite(result)) throw new IllegalArgumentException();
            return result;
        } catch (Exception exception) {
            throw new IllegalArgumentException("Número inválido en " + key);
        }
    }
    /**
     * Decimal text such as "4.5" fails; the message always names the key, even when the key was
     * missing.
     */
    private static int integer(JsonObject values, String key) {
        try { return Integer.parseInt(text(values, key)); }
        catch (Exception exception) { throw new IllegalArgumentException("Número entero inválido en " + key); }
    }
    /**
     * Only the exact lowercase strings (after trimming) are accepted, unlike Boolean.parseBoolean,
     * which would turn any other text into false.
     */
    private static boolean bool(JsonObject values, String key) {
        var result = text(values, key);
        if (!result.equals("true") && !result.equals("false")) throw new IllegalArgumentException("Opción inválida");
        return Boolean.parseBoolean(result);
    }
    /**
     * True when actual equals one of the listed names; used to whitelist operations per section.
     */
    private static boolean op(String actual, String... allowed) { return Arrays.asList(allowed).contains(actual); }

    /**
     * The registry lookup runs only after the id is found in Gear.ITEMS, always in the zianmobs
     * namespace.
     */
    private Item gearItem(String id) {
        if (!Gear.ITEMS.containsKey(id)) {
            throw new IllegalArgumentException("Equipo inexistente");
        }
        return BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("zianmobs", id));
    }

    /**
     * Calls requireIdle on each zone that uses the mob, or that uses the loot table as its
     * completion reward or through one of its mobs. An empty loot argument turns off the loot
     * tests. Mob and loot edits run this before saving.
     */
    private void usageIdle(String mob, String loot) {
        for (var zone : zones.config.zones().values()) if (zone.referencedMobs().contains(mob)
                || !loot.isEmpty() && (zone.completionLoot().equals(loot)
                || zone.referencedMobs().stream().anyMatch(ref -> zones.config.mobs().get(ref).loot().equals(loot))))
            zones.requireIdle(zone);
    }

    String apply(ServerPlayer player, String section, String oldId, String operation, JsonObject values) throws Exception {
        // New mob, zone and loot records take the submitted id. A blank one is generated from the
        // name, or from the section when the name is blank or absent (the loot form has none),
        // avoiding existing keys. Saved records keep oldId whatever the form sends.
        String id = oldId.isEmpty() && Set.of("mob", "zone", "loot").contains(section)
                ? text(values, "id") : oldId;
        if (oldId.isEmpty() && Set.of("mob", "zone", "loot").contains(section) && id.isBlank()) {
            id = AutomaticIds.create(section, !values.has("name") || text(values, "name").isBlank() ? section : text(values, "name"),
                    section.equals("mob") ? zones.config.mobs().keySet()
                            : section.equals("zone") ? zones.config.zones().keySet()
                            : zones.config.loot().keySet());
        }
        // The source is the digest stored by the import preview page; import is the only operation
        // accepted here.
        if (section.equals("manager_import")) {
            if (!operation.equals("import")) throw new IllegalArgumentException("Operación desconocida");
            ManagerCombatBridge.apply(zones, text(values, "source"));
            return "";
        }
        // Mob operations rebuild the full mob map and save a new Config with loot and zones
        // unchanged. The submitted id is passed to Definitions.id, and zones using the old id must
        // be idle first. delete is refused while any zone references the mob. Other operations
        // rebuild the MobSpec from every submitted field, keeping the old equipment apart from the
        // slot being changed.
        if (section.equals("mob")) {
            if (!op(operation, "save", "equip", "unequip", "delete"))
                throw new IllegalArgumentException("Operación desconocida");
            Definitions.id(id);
            usageIdle(oldId, "");
            var old = zones.config.mobs().get(oldId);
            if (oldId.isEmpty() && zones.config.mobs().containsKey(id))
                throw new IllegalArgumentException("Identificador ya usado");
            var all = new LinkedHashMap<>(zones.config.mobs());
            if (operation.equals("delete")) {
                if (zones.config.zones().values().stream().anyMatch(zone -> zone.referencedMobs().contains(oldId)))
                    throw new IllegalArgumentException("Una zona utiliza esta criatura");
                all.remove(oldId);
            } else {
                var equipment = new LinkedHashMap<>(old == null ? Map.<String, String>of() : old.equipment());
                if (operation.equals("equip")) {
                    var stack = player.getMainHandItem();
                    if (stack.isEmpty()) throw new IllegalArgumentException("Sostén un objeto en la mano principal");
                    // Equipment stores the held stack as a one-item saved tag string, keyed by
                    // slot; equipping an occupied slot replaces what was there.
                    equipment.put(text(values, "slot"), stack.copyWithCount(1).save(zones.server.registryAccess()).toString());
                }
                if (operation.equals("unequip")) equipment.remove(text(values, "slot"));
                var effects = new ArrayList<Definitions.Effect>();
                // Parses the id,amplifier,seconds list that snapshot wrote. A piece without
                // exactly three parts, or with a number that is not an integer, fails the whole
                // save.
                if (!text(values, "effects").isEmpty()) for (var raw : text(values, "effects").split(";")) {
                    var fields = raw.split(",");
                    if (fields.length != 3) throw new IllegalArgumentException("Efecto inválido");
                    effects.add(new Definitions.Effect(fields[0], Integer.parseInt(fields[1]), Integer.parseInt(fields[2])));
                }
                all.put(id, new Definitions.MobSpec(id, text(values, "name"), text(values, "entity"),
                        number(values, "health"), number(values, "damage"), number(values, "armor"),
                        number(values, "toughness"), number(values, "knockback"), effects, equipment,
                        text(values, "loot"), bool(values, "boss")));
            }
            zones.save(new Zones.Config(7, all, zones.config.loot(), zones.config.zones()));
            return operation.equals("delete") ? "deleted" : id;
        }
        // Zone operations build a complete ZoneSpec and save it with putZone. cancel is handled
        // before requireIdle so it works on a running zone. Except for cancel and delete, every
        // operation re-reads all form fields, so moving a point also saves any other edits on the
        // form.
        if (section.equals("zone")) {
            if (!op(operation, "save", "point_add", "point_move", "point_remove", "center", "cancel", "delete"))
                throw new IllegalArgumentException("Operación desconocida");
            Definitions.id(id);
            var old = zones.config.zones().get(oldId);
            if (oldId.isEmpty() && zones.config.zones().containsKey(id)) throw new IllegalArgumentException("Identificador ya usado");
            if (operation.equals("cancel")) {
                if (old == null) throw new IllegalArgumentException("Guarda primero la zona");
                zones.cancel(old);
                return oldId;
            }
            if (old != null) zones.requireIdle(old);
            if (operation.equals("delete")) {
                var all = new LinkedHashMap<>(zones.config.zones()); all.remove(oldId);
                zones.save(new Zones.Config(7, zones.config.mobs(), zones.config.loot(), all)); return "deleted";
            }
            // The center comes from the player's position for the center operation, from the saved
            // zone otherwise, and from the draft values only for an unsaved zone.
            var center = operation.equals("center") ? centerPoint(player) : old == null
                    ? draftCenter(values, player) : old.center();
            if (center == null) throw new IllegalArgumentException("Fija un centro para esta zona");
            // Dimension precedence: the player's world for center, then the draft dimension for an
            // unsaved zone, then the player's world, then the saved dimension.
            var dim = operation.equals("center") ? dimension(player)
                    : old == null && values.has("draftDimension") ? text(values, "draftDimension")
                    : old == null ? dimension(player) : old.dimension();
            var bounds = CenteredZone.bounds(center, integer(values, "radiusX"),
                    integer(values, "radiusZ"), integer(values, "above"), integer(values, "below"));
            var points = new ArrayList<>(old == null ? List.<Definitions.Point>of() : old.points());
            if (operation.equals("point_add")) points.add(point(player));
            // point_move and point_remove use the 0-based key from the point choice; an
            // out-of-range index throws from the list and the change is rejected.
            if (operation.equals("point_move")) points.set(integer(values, "point"), point(player));
            if (operation.equals("point_remove")) points.remove(integer(values, "point"));
            // In SIMPLE mode a disabled zone with no team gets no stages, and otherwise
            // QuickEncounter.repeat builds them from the repeat fields. Without encounterMode, or
            // in CUSTOM mode, the stages JSON is parsed by readStages.
            var stages = values.has("encounterMode") && text(values, "encounterMode").equals("SIMPLE")
                    ? text(values, "repeatTeam").isEmpty() && !bool(values, "enabled") ? List.<Definitions.EncounterStage>of()
                    : QuickEncounter.repeat(text(values, "repeatTeam").isEmpty() ? List.of()
                            : List.of(text(values, "repeatTeam").split(",")), integer(values, "repeatCount"),
                    bool(values, "scalable"), text(values, "extraBoss"))
                    : readStages(text(values, "stages"));
            // Legacy team, waves, boss and waveTeams are copied from the saved zone unchanged, or
            // left empty for a new one; the form never edits them.
            var team = old == null ? List.<String>of() : old.team();
            var zone = new Definitions.ZoneSpec(id, dim, bounds.first(), bounds.second(), points, team,
                    old == null ? 1 : old.waves(), integer(values, "pause"), integer(values, "respawn"),
                    text(values, "loot"), bool(values, "enabled"), center, integer(values, "radiusX"),
                    integer(values, "radiusZ"), integer(values, "above"), integer(values, "below"),
                    text(values, "name"), old == null ? "" : old.boss(), old == null ? List.of() : old.waveTeams(),
                    stages, text(values, "spawnMode").equals("AREA"));
            if (op(operation, "point_add", "point_move") && !dim.equals(dimension(player)))
                throw new IllegalArgumentException("Debes estar en el mismo mundo de la zona");
            // Only enabled zones that spawn at fixed points have their points checked against the
            // new bounds, so shrinking a radius can block saving until points are moved.
            if (zone.enabled() && !zone.autoSpawn()) for (var pt : points) if (!zone.contains(dim, pt.x(), pt.y(), pt.z()))
                throw new IllegalArgumentException("Hay puntos fuera de los límites");
            if (op(operation, "point_add", "point_move")) {
                // A new or moved point is tested with a fresh instance of the first referenced
                // mob's entity. When the zone references no mobs, or the instance is not a Mob,
                // the point is kept without the safety test.
                var templates = zone.referencedMobs();
                if (!templates.isEmpty()) {
                    var spec = zones.config.mobs().get(templates.iterator().next());
                    var probe = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(spec.entity()))
                            .create(player.serverLevel());
                    if (probe instanceof Mob mob && !SafeZoneSpawn.validPoint(player.serverLevel(), zone,
                            mob, point(player))) throw new IllegalArgumentException("Punto no guardado: ponte "
                            + "sobre suelo firme dentro de la zona, con espacio para la criatura y sin agua ni peligros");
                }
            }
            if (zone.enabled() && !zone.autoSpawn()) {
                if (points.isEmpty()) throw new IllegalArgumentException("Añade al menos un punto en Puntos antes de activar la zona, o elige suelo automático");
                // The required point count is the largest team among EXACT stages, or 1 when there
                // are none. Example: EXACT teams of 3 and 5 plus a POOL team of 8 need 5 points.
                int needed = stages.stream().filter(stage -> stage.population() == Definitions.Population.EXACT)
                        .mapToInt(stage -> stage.team().size()).max().orElse(1);
                if (points.size() < needed) throw new IllegalArgumentException(
                        "Esta oleada fija necesita " + needed + " puntos. Añádelos o usa cantidad automática en Encuentro");
            }
            zones.putZone(zone);
            // The preview is refreshed after saving so the player sees the new bounds; a failed
            // preview does not undo the save.
            try { zones.previews.show(player, dim, bounds.first(), bounds.second(), zone.points(), center); }
            catch (IllegalArgumentException notLoaded) { /* The zone is saved even when no preview can be shown. */ }
            return id;
        }
        // Loot edits keep the existing entry list and change one entry per operation. add takes
        // the held item, and edit_entry and remove_entry use the 0-based entry index. Category,
        // rolls, table and independent are re-read from the form every time. delete_confirmed
        // removes the table without checking which mobs reference it, beyond usageIdle.
        if (section.equals("loot")) {
            if (!op(operation, "save", "add", "edit_entry", "remove_entry", "delete_confirmed"))
                throw new IllegalArgumentException("Operación desconocida");
            Definitions.id(id); usageIdle("", oldId);
            var all = new LinkedHashMap<>(zones.config.loot()); var old = all.get(oldId);
            if (oldId.isEmpty() && all.containsKey(id)) throw new IllegalArgumentException("Identificador ya usado");
            if (operation.equals("delete_confirmed")) all.remove(oldId);
            else {
                var entries = new ArrayList<>(old == null ? List.<Definitions.LootEntry>of() : old.entries());
                if (operation.equals("add")) {
                    var stack = player.getMainHandItem();
                    if (stack.isEmpty()) throw new IllegalArgumentException("Sostén el objeto que quieres añadir");
                    entries.add(new Definitions.LootEntry(stack.copyWithCount(1).save(zones.server.registryAccess()).toString(),
                            integer(values, "weight"), integer(values, "min"), integer(values, "max")));
                }
                if (operation.equals("remove_entry")) entries.remove(integer(values, "entry"));
                if (operation.equals("edit_entry")) { int index = integer(values, "entry");
                    entries.set(index, new Definitions.LootEntry(entries.get(index).item(), integer(values, "weight"),
                            integer(values, "min"), integer(values, "max"))); }
                all.put(id, new Definitions.LootSpec(id, text(values, "category"), integer(values, "rolls"),
                        entries, text(values, "table"), bool(values, "independent")));
            }
            zones.save(new Zones.Config(7, zones.config.mobs(), all, zones.config.zones()));
            return operation.equals("delete_confirmed") ? "deleted" : id;
        }
        // Attack settings replace the stored Tuning.Attack for this id. Fields missing from the
        // form keep the old value, including poison, which this form never sends.
        if (section.equals("attack")) {
            if (!operation.equals("save")) throw new IllegalArgumentException("Operación desconocida");
            var old = Tuning.attack(oldId);
            var all = new LinkedHashMap<>(Tuning.current.attacks());
            all.put(oldId, new Tuning.Attack(bool(values, "enabled"), integer(values, "cooldown"),
                    values.has("windup") ? integer(values, "windup") : old.windup(),
                    number(values, "radius"), number(values, "multiplier"),
                    values.has("poison") ? integer(values, "poison") : old.poisonSeconds(),
                    values.has("leap") ? number(values, "leap") : old.leap(),
                    values.has("roarCooldown") ? integer(values, "roarCooldown") : old.roarCooldown(),
                    values.has("roarSeconds") ? integer(values, "roarSeconds") : old.roarSeconds(),
                    values.has("roarRadius") ? number(values, "roarRadius") : old.roarRadius()));
            Tuning.save(new Tuning.Data(1, all, Tuning.current.gear(), Tuning.current.settings())); return oldId;
        }
        if (section.equals("item")) {
            // Gear pages only hand out a test copy: the default item stack, added when the
            // inventory has a free slot.
            if (!operation.equals("give")) throw new IllegalArgumentException("El equipo usa valores fijos; no hay estadísticas editables");
            var item = gearItem(oldId);
            if (player.getInventory().getFreeSlot() < 0) throw new IllegalArgumentException("Libera una ranura del inventario");
            player.getInventory().add(item.getDefaultInstance()); player.inventoryMenu.broadcastChanges(); return oldId;
        }
        if (section.equals("npc")) {
            if (!operation.equals("save")) throw new IllegalArgumentException("Operación desconocida");
            var mob = Objects.requireNonNull(zones.config.mobs().get(oldId), "NPC inexistente");
            if (!mob.entity().equals("zianmobs:combat_npc")) throw new IllegalArgumentException("Tipo de NPC inválido");
            // The slim flag follows the form only when the skin did not change. Picking another
            // skin takes that catalog skin's own slim flag, so the two stay consistent. An unknown
            // skin id makes orElseThrow fail the save.
            var profile = new NpcProfiles.Spec(text(values, "skin"), Tuning.current.npcs().getOrDefault(oldId,
                    NpcProfiles.defaults(oldId)).skin().equals(text(values, "skin"))
                    ? bool(values, "slim")
                    : NpcProfiles.SKINS.stream().filter(skin -> skin.id().equals(text(values, "skin")))
                    .findFirst().orElseThrow().slim(),
                    bool(values, "hostile"),
                    integer(values, "attackCooldown"), integer(values, "skillCooldown"), number(values, "range"),
                    number(values, "skillDamage"), bool(values, "sonic"), bool(values, "dragon"),
                    bool(values, "wither"), bool(values, "blaze"));
            var all = new LinkedHashMap<>(Tuning.current.npcs()); all.put(oldId, profile);
            Tuning.save(new Tuning.Data(1, Tuning.current.attacks(), Tuning.current.gear(), Tuning.current.settings(), all));
            return oldId;
        }
        if (section.equals("settings")) {
            if (!operation.equals("save")) throw new IllegalArgumentException("Operación desconocida");
            Tuning.save(new Tuning.Data(1, Tuning.current.attacks(), Tuning.current.gear(),
                    new Tuning.Settings(bool(values, "zones"), bool(values, "bossbars"), bool(values, "leash")))); return "";
        }
        // Both save and inspect only choose whose claims to list. A typed owner UUID wins over the
        // online choice, and UUID.fromString rejects text that is not a UUID.
        if (section.equals("review") && op(operation, "save", "inspect"))
            return UUID.fromString(text(values, "owner").isEmpty() ? text(values, "online") : text(values, "owner")).toString();
        if (section.equals("claim")) {
            if (!operation.equals("resolve")) throw new IllegalArgumentException("Usa el botón de confirmar compensación");
            var bits = oldId.split("\\|");
            // The 1-based part key from the form becomes a 0-based index, and the resolving
            // admin's UUID is recorded along with the evidence text.
            zones.rewards.resolve(UUID.fromString(bits[0]), UUID.fromString(bits[1]),
                    integer(values, "part") - 1, player.getUUID(), "confirmed_compensated",
                    text(values, "evidence")); return oldId;
        }
        throw new IllegalArgumentException("Operación no disponible");
    }

    /**
     * Parses the custom stages JSON: at most 17 stages and 8 mobs per team, with population
     * defaulting to EXACT when absent. Every RuntimeException, including the two limit errors
     * here, is rethrown as one generic invalid-stages message, with the original kept as the
     * cause. The returned list cannot be modified.
     */
    static List<Definitions.EncounterStage> readStages(String json) {
        try {
            var array = JsonParser.parseString(json).getAsJsonArray();
            if (array.size() > 17) throw new IllegalArgumentException("Máximo 17 etapas");
            var result = new ArrayList<Definitions.EncounterStage>();
            for (var element : array) {
                var object = element.getAsJsonObject();
                var kind = Definitions.StageKind.valueOf(object.get("kind").getAsString());
                var team = object.getAsJsonArray("team");
                if (team.size() > 8) throw new IllegalArgumentException("Máximo 8 criaturas por oleada");
                result.add(new Definitions.EncounterStage(kind,
                        StreamSupport.stream(team.spliterator(), false)
                                .map(JsonElement::getAsString).toList(),
                        object.has("population") ? Definitions.Population.valueOf(object.get("population").getAsString())
                                : Definitions.Population.EXACT));
            }
            return List.copyOf(result);
        } catch (RuntimeException exception) {
            throw new IllegalArgumentException("Etapas inválidas: elige criaturas y un jefe válido",
                    exception);
        }
    }

    /**
     * Remaining wait is rounded up to whole seconds and never shown below zero. Example: 1500 ms
     * left gives (1500 + 999) / 1000 = 2 s, and 500 ms past ready gives 0.
     */
    private String status(Definitions.ZoneSpec zone) {
        var run = zones.ledger.get(zone.id());
        return run == null ? "Sin encuentro" : run.phase() + " · espera "
                + Math.max(0, (run.readyAt() - System.currentTimeMillis() + 999) / 1000) + " s";
    }

    /**
     * Used for unsaved zones: the Gson-encoded draftCenter when the form sent one, otherwise the
     * block under the player; null values are allowed and mean no form data.
     */
    private static Definitions.Point draftCenter(JsonObject values, ServerPlayer player) {
        return values != null && values.has("draftCenter")
                ? new Gson().fromJson(text(values, "draftCenter"), Definitions.Point.class)
                : centerPoint(player);
    }

    /**
     * Centers on the block below the player's feet, in whole block coordinates, with rotation 0.
     */
    private static Definitions.Point centerPoint(ServerPlayer player) {
        var block = player.blockPosition().below();
        return new Definitions.Point(block.getX(), block.getY(), block.getZ(), 0);
    }

    /**
     * Spawn points keep the exact position and the facing yaw, unlike centerPoint, which snaps to
     * a block.
     */
    private static Definitions.Point point(ServerPlayer player) {
        return new Definitions.Point(player.getX(), player.getY(), player.getZ(), player.getYRot());
    }

    /**
     * Dimension id as a resource location string, the same form stored in ZoneSpec and compared
     * when adding or moving points.
     */
    private static String dimension(ServerPlayer player) {
        return player.serverLevel().dimension().location().toString();
    }

}
