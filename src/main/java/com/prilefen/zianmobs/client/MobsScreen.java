/*
 * Builds the client admin screen for one section of server-sent JSON and chooses among four
 * layouts: a home grid, an item preview, a searchable entry list, or a tabbed form of fields and
 * actions. Field edits go into the values map, and dirty() compares that map with the snapshot
 * taken at construction. Navigation goes through request(), which asks the server for the next
 * screen and first asks the user to confirm if there are unsaved edits. Saves and other actions go
 * through send(), which serializes the values as one flat JSON object. Paging, search and tab
 * changes store their state in fields and call rebuildWidgets, which runs init again.
 */
package com.prilefen.zianmobs.client;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prilefen.zianmobs.MobsNetwork;
import com.prilefen.zianmobs.core.AdminSections;
import com.prilefen.zianmobs.core.QuickEncounter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;
import net.neoforged.neoforge.network.PacketDistributor;

public final class MobsScreen extends ManagerThemedScreen {
    /**
     * Screen description from the server; it supplies the section, id, notice and the arrays the
     * layouts read.
     */
    private final JsonObject data;
    /**
     * Current field values keyed by field key, all stored as strings; text boxes and chooser
     * callbacks write here.
     */
    private final Map<String,String> values = new LinkedHashMap<>();
    /**
     * Snapshot of values taken in the constructor; dirty() compares against it to detect edits.
     */
    private final Map<String,String> original = new LinkedHashMap<>();
    /**
     * Panel geometry plus the list page, form field page and form action page; these survive
     * rebuildWidgets because init only reads and clamps them.
     */
    private int left, top, w, h, page, fieldPage, actionPage;
    /**
     * The search text and the active form tab; both persist across rebuilds.
     */
    private String query = "", group = "Básico";
    /**
     * Set by the first send() call, after which further sends from this screen instance are
     * skipped.
     */
    private boolean sent;

    public MobsScreen(JsonObject data) {
        super(Component.literal(data.get("title").getAsString()));
        this.data = data;
        // Each value is read with getAsString, so numbers and booleans arrive here as their string
        // form.
        if (data.has("values")) data.getAsJsonObject("values").entrySet().forEach(entry ->
                values.put(entry.getKey(), entry.getValue().getAsString()));
        original.putAll(values);
        // Restored tab and page positions let a refreshed screen reopen where the user was.
        if (data.has("selectedGroup")) group = data.get("selectedGroup").getAsString();
        if (data.has("fieldPage")) fieldPage = data.get("fieldPage").getAsInt();
        if (data.has("actionPage")) actionPage = data.get("actionPage").getAsInt();
    }

    /**
     * Copies the current tab and pages into the next screen's data, but only when next is the same
     * section and id. For companion_upgrades it also carries the selected material into next's
     * values, but only if that material is still one of the choices in next's material field.
     */
    JsonObject preserveUpgradeContext(JsonObject next) {
        if (next.has("section") && next.get("section").getAsString().equals(section())
            && next.get("id").getAsString().equals(data.get("id").getAsString())) {
            next.addProperty("selectedGroup", group);
            next.addProperty("fieldPage", fieldPage);
            next.addProperty("actionPage", actionPage);
        }
        if (section().equals("companion_upgrades")
            && next.get("section").getAsString().equals(section())
            && next.get("id").getAsString().equals(data.get("id").getAsString())) {
            next.addProperty("selectedGroup", group);
            String material = values.get("material");
            if (material != null) {
                for (JsonElement raw : next.getAsJsonArray("fields")) {
                    JsonObject field = raw.getAsJsonObject();
                    if (!field.get("key").getAsString().equals("material")) continue;
                    for (JsonElement choice : field.getAsJsonArray("choices")) {
                        if (choice.getAsJsonObject().get("id").getAsString().equals(material)) {
                            next.getAsJsonObject("values").addProperty("material", material);
                        }
                    }
                }
            }
        }
        return next;
    }

    /**
     * Upgrade screens never count as dirty; elsewhere either the server's unsaved flag or any
     * local change to values marks the screen dirty.
     */
    private boolean dirty() { return !section().equals("companion_upgrades") && (data.has("unsaved") && data.get("unsaved").getAsBoolean() || !values.equals(original)); }
    private String section() { return data.get("section").getAsString(); }

    /**
     * When dirty, the request is sent only after confirmation; cancelling puts this screen back
     * unchanged, so edits are kept.
     */
    private void request(String nextSection, String id) {
        if (dirty()) minecraft.setScreen(new ManagerConfirmScreen(confirmed -> {
            if (confirmed) PacketDistributor.sendToServer(new MobsNetwork.Request(nextSection, id));
            else minecraft.setScreen(this);
        }, Component.translatableWithFallback("ui.zianmobs.ebc06692e03e", "Cambios sin guardar"),
        Component.translatableWithFallback("ui.zianmobs.0ad24a5f8e83", "¿Salir y descartar los cambios de todas las pestañas?")));
        else PacketDistributor.sendToServer(new MobsNetwork.Request(nextSection, id));
    }

    @Override public void onClose() {
        // Same discard prompt as request, but confirming closes the screen instead of asking for
        // another.
        if (dirty()) minecraft.setScreen(new ManagerConfirmScreen(confirmed -> { if (confirmed) super.onClose(); else minecraft.setScreen(this); },
            Component.translatableWithFallback("ui.zianmobs.ebc06692e03e", "Cambios sin guardar"),
            Component.translatableWithFallback("ui.zianmobs.9100333883aa", "¿Cerrar y descartar los cambios?")));
        else super.onClose();
    }

    /**
     * Runs on first display and on every rebuildWidgets, so each layout method re-creates all
     * widgets from the current field state.
     */
    @Override protected void init() {
        fitViewport(600, 400);
        // Centers a 560 by 376 panel; every widget offset below is relative to left and top.
        w = 560; h = 376; left = (width - w) / 2; top = (height - h) / 2;
        if (section().equals("home")) home();
        else if (section().equals("item")) item();
        else if (data.has("entries")) list();
        else form();
    }

    /**
     * Wraps themed() with a fixed height of 20 and returns the widget so callers can set its
     * active state.
     */
    private Button button(int x, int y, int width, String label, Runnable action) {
        return addRenderableWidget(themed(x, y, width, 20, Component.literal(label), b -> action.run()));
    }

    private static String description(String id) {
        // Maps a home entry's section to its subtitle; any section not listed gets the last text.
        return switch (id) {
            case "companions" -> "Invocar, guardar y ver la resurrección";
            case "npcs" -> "Skins, armas y habilidades especiales";
            case "mobs" -> "Crear y equipar criaturas normales";
            case "bosses" -> "Jefes, dificultad y premios personales";
            case "zones" -> "Apariciones, oleadas y enfriamiento";
            case "lootlist" -> "Objetos, cantidades y probabilidades";
            case "gear" -> "Equipo mejorado y objetos de prueba";
            default -> "Ataques, ajustes y revisión de premios";
        };
    }

    /**
     * Lays entries out in two columns. With w = 560, buttonWidth is (560 - 36) / 2 = 262, so entry
     * 3 sits at column 1, row 1: x = left + 286, y = top + 127. renderCanvas draws each
     * description at top + 103 in the same cell, just below the 29 px button.
     */
    private void home() {
        JsonArray sections = data.getAsJsonArray("entries");
        int buttonWidth = (w - 36) / 2;
        for (int i = 0; i < sections.size(); i++) {
            JsonObject item = sections.get(i).getAsJsonObject();
            addRenderableWidget(themed(left + 12 + i % 2 * (buttonWidth + 12), top + 70 + i / 2 * 57, buttonWidth, 29,
                Component.literal(item.get("name").getAsString()),
                b -> request(item.get("section").getAsString(), item.get("id").getAsString())));
        }
        button(left + w - 132, top + h - 28, 120, "Cerrar", this::onClose);
    }

    /**
     * Only a give action and a way back to gear are shown; renderItemInfo draws the details.
     */
    private void item() {
        button(left + 12, top + 268, w - 24, "Recibir un objeto de prueba", () -> send("give"));
        button(left + w - 132, top + h - 28, 120, "Volver", () -> request("gear", ""));
    }

    /**
     * Draws the item from the zianmobs namespace that has this screen's id. The pose scale of 3
     * enlarges the 16 px icon to 48 px, and the lore is wrapped to the space right of it.
     */
    private void renderItemInfo(GuiGraphics g) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("zianmobs", data.get("id").getAsString());
        ItemStack stack = BuiltInRegistries.ITEM.get(id).getDefaultInstance();
        g.pose().pushPose(); g.pose().translate(left + 22, top + 63, 0); g.pose().scale(3,3,1); g.renderItem(stack,0,0); g.pose().popPose();
        int y = top + 61;
        ItemLore lore = stack.get(DataComponents.LORE);
        if (lore != null) for (Component line : lore.lines()) for (FormattedCharSequence wrapped : font.split(line, w - 110)) { g.drawString(font, wrapped, left + 90, y, 0xFFDDDDDD); y += 11; }
        y += 10;
        // Below the lore, each field is listed read-only as a label with its wrapped current
        // value.
        for (JsonElement raw : data.getAsJsonArray("fields")) {
            JsonObject field = raw.getAsJsonObject(); String label = field.get("label").getAsString();
            String value = values.getOrDefault(field.get("key").getAsString(), "");
            g.drawString(font, label, left + 12, y, 0xFFF2C14E); y += 12;
            for (FormattedCharSequence wrapped : font.split(Component.literal(value), w - 24)) { g.drawString(font, wrapped, left + 12, y, 0xFFDDDDDD); y += 11; }
            y += 7;
        }
    }

    /**
     * Filters entries by a case-insensitive substring of "name id", so an empty query matches
     * everything.
     */
    private void list() {
        JsonArray all = data.getAsJsonArray("entries");
        EditBox search = new EditBox(font, left + 12, top + 49, w - 24, 20, Component.translatableWithFallback("ui.zianmobs.758008ebce29", "Buscar por nombre"));
        search.setMaxLength(80); search.setHint(Component.translatableWithFallback("ui.zianmobs.09dd165877c6", "Buscar por nombre…")); search.setValue(query);
        // Each keystroke stores the query, resets to the first page and rebuilds; the new box gets
        // the stored query and initial focus, so typing continues.
        search.setResponder(value -> { query = value; page = 0; rebuildWidgets(); }); addRenderableWidget(search); setInitialFocus(search);
        ArrayList<JsonObject> filtered = new ArrayList<>();
        for (JsonElement raw : all) { JsonObject item = raw.getAsJsonObject(); String text = item.get("name").getAsString() + " " + item.get("id").getAsString(); if (text.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) filtered.add(item); }
        // Eight per page, and page is clamped after filtering. For example, 17 matches gives (17 +
        // 7) / 8 = 3 pages, and an empty result still counts as one page.
        int perPage = 8, pages = Math.max(1, (filtered.size() + perPage - 1) / perPage); page = Math.max(0, Math.min(page, pages - 1));
        for (int i = page * perPage; i < Math.min(filtered.size(), (page + 1) * perPage); i++) {
            JsonObject item = filtered.get(i);
            button(left + 12, top + 80 + (i - page * perPage) * 26, w - 24, item.get("name").getAsString(), () -> request(item.get("section").getAsString(), item.get("id").getAsString()));
        }
        button(left + 12, top + h - 59, 32, "<", () -> { page--; rebuildWidgets(); }).active = page > 0;
        button(left + 48, top + h - 59, 32, ">", () -> { page++; rebuildWidgets(); }).active = page + 1 < pages;
        // A create button appears only when the server names a section for new entries; its id is
        // empty.
        if (data.has("newSection")) {
            String create = section().equals("zones") ? "Crear zona…"
                    : section().equals("npcs") ? "Crear NPC…"
                    : section().equals("bosses") ? "Crear jefe…" : "Crear nuevo…";
            button(left + 12, top + h - 28, 170, create,
                   () -> request(data.get("newSection").getAsString(), ""));
        }
        button(left + w - 132, top + h - 28, 120, "Inicio", () -> request("home", ""));
    }

    /**
     * An explicit group on the item wins; otherwise AdminSections picks one by action id or by
     * field key.
     */
    private String group(JsonObject item, boolean action) {
        return item.has("group") ? item.get("group").getAsString()
                : action ? AdminSections.action(section(), item.get("id").getAsString())
                : AdminSections.field(section(), item.get("key").getAsString());
    }

    private List<JsonObject> visible(String key, boolean action) {
        ArrayList<JsonObject> result = new ArrayList<>();
        for (JsonElement raw : data.getAsJsonArray(key)) {
            JsonObject object = raw.getAsJsonObject();
            if (group(object, action).equals(group)) result.add(object);
        }
        return result;
    }

    /**
     * Gathers every group used by fields and actions and puts them in the fixed order of this
     * list. A group not in the list never gets a tab, and Básico is the fallback when none match.
     */
    private List<String> groups() {
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        for (JsonElement raw : data.getAsJsonArray("fields")) ids.add(group(raw.getAsJsonObject(), false));
        for (JsonElement raw : data.getAsJsonArray("actions")) ids.add(group(raw.getAsJsonObject(), true));
        ArrayList<String> ordered = new ArrayList<>();
        for (String id : List.of("Básico", "Combate", "Habilidades", "Equipo", "Tamaño", "Encuentro", "Oleadas", "Puntos", "Premios", "Avanzado")) if (ids.contains(id)) ordered.add(id);
        return ordered.isEmpty() ? List.of("Básico") : ordered;
    }

    private void form() {
        // If the stored tab no longer exists, the first available tab is used.
        List<String> groups = groups(); if (!groups.contains(group)) group = groups.getFirst();
        int tabWidth = (w - 24) / groups.size();
        // Tabs split the width equally; with 4 tabs each slot is 536 / 4 = 134 px, minus a 3 px
        // gap. Switching tabs resets both pages.
        for (int i = 0; i < groups.size(); i++) { String tab = groups.get(i); button(left + 12 + i * tabWidth, top + 49, tabWidth - 3, tab, () -> { group = tab; actionPage = 0; fieldPage = 0; rebuildWidgets(); }).active = !group.equals(tab); }
        // Four fields per page in a 2 by 2 grid; 9 fields gives 3 pages, and the third page shows
        // only index 8 at local slot 0.
        List<JsonObject> fields = visible("fields", false); int pages = Math.max(1, (fields.size() + 3) / 4); fieldPage = Math.max(0, Math.min(fieldPage, pages - 1));
        int buttonWidth = (w - 36) / 2;
        for (int i = fieldPage * 4; i < Math.min(fields.size(), (fieldPage + 1) * 4); i++) {
            JsonObject field = fields.get(i); String key = field.get("key").getAsString(), kind = field.get("kind").getAsString();
            int local = i % 4, x = left + 12 + local % 2 * (buttonWidth + 12), y = top + 113 + local / 2 * 52;
            String current = values.getOrDefault(key, "");
            if (kind.equals("text") || kind.equals("number")) {
                // Length limit: the field's maxLength if given, otherwise 16 for numbers and 80
                // for text.
                EditBox box = new EditBox(font, x, y, buttonWidth, 20, Component.literal(field.get("label").getAsString())); box.setMaxLength(field.has("maxLength") ? field.get("maxLength").getAsInt() : kind.equals("number") ? 16 : 80); box.setValue(current);
                if (key.equals("id") && current.isEmpty()) box.setHint(Component.translatableWithFallback("ui.zianmobs.ffa050f07186", "Se genera al guardar"));
                // In the zone section, repeatCount is read-only while encounterMode is CUSTOM, and
                // a missing mode counts as CUSTOM.
                box.setEditable((!field.has("readonly") || !field.get("readonly").getAsBoolean())
                    && (!section().equals("zone") || !key.equals("repeatCount") || !values.getOrDefault("encounterMode", "CUSTOM").equals("CUSTOM")));
                box.setTooltip(Tooltip.create(Component.literal(field.get("label").getAsString() + " · "
                    + (kind.equals("number") ? "Escribe un valor dentro del rango indicado" : "Los cambios se aplican al guardar"))));
                // Every keystroke writes straight into values, so dirty() updates without a save.
                box.setResponder(value -> values.put(key, value)); addRenderableWidget(box);
            } else {
                Button choice = button(x, y, buttonWidth, valueLabel(field, current), () -> select(field, key));
                // In the zone section, the simple-encounter settings are disabled in CUSTOM mode,
                // the same way repeatCount is.
                choice.active = !section().equals("zone") || !Set.of("repeatTeam", "extraBoss", "scalable").contains(key)
                    || !values.getOrDefault("encounterMode", "CUSTOM").equals("CUSTOM");
            }
        }
        if (pages > 1) {
            button(left + 12, top + 194, 32, "<", () -> { fieldPage--; rebuildWidgets(); }).active = fieldPage > 0;
            button(left + 48, top + 194, 32, ">", () -> { fieldPage++; rebuildWidgets(); }).active = fieldPage + 1 < pages;
        }
        // On the zone Básico tab, each stages-kind field gets a wide button that opens the
        // advanced editor.
        if (section().equals("zone") && group.equals("Básico")) { for (JsonElement raw : data.getAsJsonArray("fields")) {
            JsonObject field = raw.getAsJsonObject();
            if (field.get("kind").getAsString().equals("stages")) button(left + 12, top + 226, w - 24, "Editor avanzado: ordenar oleadas y jefes…", () -> select(field, "stages"));
            }
            // Offered only in CUSTOM mode. Confirming switches the mode to SIMPLE locally; either
            // answer returns to this screen, and setScreen re-runs init with the new mode.
            if (values.getOrDefault("encounterMode", "SIMPLE").equals("CUSTOM")) button(left + 12, top + 254, w - 24, "Volver a configurar como antes…", () ->
                minecraft.setScreen(new ManagerConfirmScreen(confirmed -> { if (confirmed) values.put("encounterMode", "SIMPLE"); minecraft.setScreen(this); },
                    Component.literal("Usar oleadas sencillas"),
                    Component.literal("Al guardar, el mob y número de oleadas sustituirán las etapas avanzadas. El jefe final sigue siendo opcional."))));
        }
        // Actions use the same four-per-page clamping as fields, starting 32 px lower than the
        // field grid.
        List<JsonObject> actions = visible("actions", true); int actionPages = Math.max(1, (actions.size() + 3) / 4); actionPage = Math.max(0, Math.min(actionPage, actionPages - 1));
        for (int i = actionPage * 4; i < Math.min(actions.size(), (actionPage + 1) * 4); i++) {
            JsonObject action = actions.get(i); int local = i % 4;
            button(left + 12 + local % 2 * (buttonWidth + 12), top + 226 + local / 2 * 28, buttonWidth, action.get("label").getAsString(), () -> {
                // Actions that carry a confirm text ask first; a refusal returns here without
                // sending.
                if (action.has("confirm")) minecraft.setScreen(new ManagerConfirmScreen(confirmed -> { if (confirmed) send(action.get("id").getAsString()); else minecraft.setScreen(this); }, Component.literal(action.get("label").getAsString()), Component.literal(action.get("confirm").getAsString())));
                else send(action.get("id").getAsString());
            });
        }
        if (actionPages > 1) {
            button(left + 12, top + 284, 32, "<", () -> { actionPage--; rebuildWidgets(); }).active = actionPage > 0;
            button(left + 48, top + 284, 32, ">", () -> { actionPage++; rebuildWidgets(); }).active = actionPage + 1 < actionPages;
        }
        // The save button shows unless the server sets saveButton to false.
        if (!data.has("saveButton") || data.get("saveButton").getAsBoolean())
            button(left + 12, top + h - 28, 190, data.has("saveLabel") ? data.get("saveLabel").getAsString() : "Guardar todas las pestañas", () -> send("save"));
        button(left + w - 132, top + h - 28, 120, "Volver", () -> request(data.get("back").getAsString(), data.has("backId") ? data.get("backId").getAsString() : ""));
    }

    /**
     * Builds the text for a choice button from the field kind. A team value "a,b" shows "2
     * criaturas"; a stages value that is not a JSON array falls back to "Crear encuentro…";
     * otherwise the matching choice name, the raw value, or a placeholder is shown.
     */
    private String valueLabel(JsonObject field, String value) {
        String kind = field.get("kind").getAsString();
        if (kind.equals("bool")) return Boolean.parseBoolean(value) ? "Activado" : "Desactivado";
        if (kind.equals("team")) return value.isEmpty() ? "Elegir criaturas…" : value.split(",").length + " criaturas · Editar…";
        if (kind.equals("stages")) { try { return JsonParser.parseString(value).getAsJsonArray().size() + " etapas · Editar encuentro…"; } catch (Exception ignored) { return "Crear encuentro…"; } }
        if (kind.equals("effects")) return value.isEmpty() ? "Sin efectos · Editar…" : "Editar efectos…";
        if (field.has("choices")) for (JsonElement raw : field.getAsJsonArray("choices")) if (raw.getAsJsonObject().get("id").getAsString().equals(value)) return raw.getAsJsonObject().get("name").getAsString();
        return value.isEmpty() ? "Seleccionar…" : value;
    }

    /**
     * Booleans toggle in place. Every other kind opens a sub-screen whose callback stores the
     * picked value and switches back to this screen.
     */
    private void select(JsonObject field, String key) {
        String current = values.getOrDefault(key, "");
        String kind = field.get("kind").getAsString();
        Consumer<String> choose = value -> { values.put(key, value); minecraft.setScreen(this); };
        if (kind.equals("bool")) { values.put(key, String.valueOf(!Boolean.parseBoolean(current))); rebuildWidgets(); }
        else if (kind.equals("entity")) minecraft.setScreen(new EntitySelectorScreen(this, field.has("choices") ? field.getAsJsonArray("choices") : new JsonArray(), choose));
        else if (kind.equals("effects")) minecraft.setScreen(new EffectsScreen(this, current, choose));
        else if (kind.equals("stages")) {
            // In SIMPLE mode the editor starts from stages generated from the simple settings
            // rather than from the stored stages value, and an empty team gives "[]".
            if (values.getOrDefault("encounterMode", "CUSTOM").equals("SIMPLE")) {
                try {
                    String team = values.getOrDefault("repeatTeam", "");
                    current = team.isEmpty() ? "[]" : new Gson().toJson(QuickEncounter.repeat(List.of(team.split(",")),
                        Integer.parseInt(values.getOrDefault("repeatCount", "1")),
                        Boolean.parseBoolean(values.getOrDefault("scalable", "true")),
                        values.getOrDefault("extraBoss", "")));
                } catch (RuntimeException error) {
                    // A non-numeric repeatCount throws NumberFormatException, which is caught
                    // here; the message screen then returns to the form without opening the
                    // editor.
                    minecraft.setScreen(new ManagerConfirmScreen(ok -> minecraft.setScreen(this),
                        Component.literal("Revisa las oleadas"),
                        Component.literal(error.getMessage() == null ? "Número de oleadas inválido" : error.getMessage())));
                    return;
                }
            }
            // Saving from the stages editor also sets encounterMode to CUSTOM, which locks the
            // simple settings.
            minecraft.setScreen(new EncounterStagesScreen(this, field.getAsJsonArray("choices"), field.getAsJsonArray("bossChoices"),
                current, value -> { values.put(key, value); values.put("encounterMode", "CUSTOM"); minecraft.setScreen(this); }));
        }
        else if (kind.equals("team")) minecraft.setScreen(new TeamScreen(this, field.getAsJsonArray("choices"), current, choose));
        else minecraft.setScreen(new ChoiceScreen(this, field.get("label").getAsString(), field.getAsJsonArray("choices"), false, choose));
    }

    /**
     * All values go as string properties of one JSON object, tagged with the server's token.
     * companion_ sections use PetAction and all others use Action.
     */
    private void send(String action) {
        if (sent) return; sent = true; JsonObject object = new JsonObject(); values.forEach(object::addProperty);
        if (section().startsWith("companion_")) PacketDistributor.sendToServer(new MobsNetwork.PetAction(UUID.fromString(data.get("token").getAsString()), action, object.toString()));
        else PacketDistributor.sendToServer(new MobsNetwork.Action(UUID.fromString(data.get("token").getAsString()), action, object.toString()));
    }

    @Override protected void renderCanvas(GuiGraphics g, int mouseX, int mouseY, float partial) {
        // The notice is cut to fit the panel width instead of wrapping.
        panel(g, left, top, w, h); String notice = data.get("notice").getAsString();
        g.drawString(font, font.plainSubstrByWidth(notice, w - 24), left + 12, top + 32, 0xFFF7E2AC);
        if (section().equals("item")) renderItemInfo(g);
        else if (section().equals("home")) {
            int buttonWidth = (w - 36) / 2;
            int index = 0;
            for (JsonElement raw : data.getAsJsonArray("entries")) {
                // index mirrors the loop counter in home() so each description lines up under its
                // button.
                g.drawString(font, font.plainSubstrByWidth(description(raw.getAsJsonObject().get("section").getAsString()), buttonWidth), left + 12 + index % 2 * (buttonWidth + 12), top + 103 + index / 2 * 57, 0xFFBBBBBB);
                index++;
            }
        } else if (data.has("fields")) {
            // On the zone Básico tab the help text depends on the mode, and a missing mode counts
            // as SIMPLE here. Other tabs use AdminSections help.
            g.drawString(font, font.plainSubstrByWidth(section().equals("zone") && group.equals("Básico")
                    ? (values.getOrDefault("encounterMode", "SIMPLE").equals("SIMPLE")
                    ? "Elige el mob y cuántas oleadas. El jefe adicional se elige en Encuentro."
                    : "Esta zona usa etapas avanzadas. Puedes editarlas o volver al modo sencillo.")
                    : AdminSections.help(section(), group), w - 24), left + 12, top + 80, 0xFFBBBBBB);
            List<JsonObject> fields = visible("fields", false);
            int buttonWidth = (w - 36) / 2;
            for (int i = fieldPage * 4; i < Math.min(fields.size(), (fieldPage + 1) * 4); i++) {
                JsonObject field = fields.get(i); int local = i % 4;
                // Labels sit 12 px above the widgets that form() places at top + 113.
                g.drawString(font, font.plainSubstrByWidth(field.get("label").getAsString(), buttonWidth), left + 12 + local % 2 * (buttonWidth + 12), top + 101 + local / 2 * 52, 0xFFDDDDDD);
            }
            // The page indicator appears only when the tab has more than four fields.
            if (fields.size() > 4) g.drawCenteredString(font, group + " · " + (fieldPage + 1) + " / " + ((fields.size() + 3) / 4), left + w / 2, top + 200, 0xFFAAAAAA);
            if (section().equals("companion_upgrades") && group.equals("Básico") && data.has("previews")) {
                String material = values.getOrDefault("material", "");
                // The preview is chosen by the selected material id; lines split on newlines are
                // drawn 10 px apart.
                if (data.getAsJsonObject("previews").has(material)) {
                    int lineY = top + 146;
                    for (String previewLine : data.getAsJsonObject("previews").get(material).getAsString().split("\n")) {
                        g.drawString(font, font.plainSubstrByWidth(previewLine, w - 24), left + 12, lineY, 0xFF95D7BC); lineY += 10;
                    }
                }
            }
            if (section().equals("zone") && group.equals("Tamaño") && data.has("centerInfo"))
                g.drawString(font, data.get("centerInfo").getAsString(), left + 12, top + 312, 0xFFF7E2AC);
            if (dirty()) g.drawString(font, "Cambios sin guardar", left + 12, top + h - 45, 0xFFF2C14E);
        } else {
            // Footer for the list layout, drawn beside the page arrows.
            g.drawString(font, "Página " + (page + 1) + " · busca o selecciona una opción", left + 92, top + h - 53, 0xFFAAAAAA);
            if (data.getAsJsonArray("entries").isEmpty()) g.drawCenteredString(font, "Todavía no hay elementos. Usa Crear nuevo para empezar.", left + w / 2, top + 132, 0xFFBBBBBB);
        }
        renderWidgets(g, mouseX, mouseY, partial);
    }
}
