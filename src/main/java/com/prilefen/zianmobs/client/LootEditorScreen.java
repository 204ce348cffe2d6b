/*
 * Client side of a server-driven loot table editor. The server sends a page object with title,
 * entries, fields, id, notice and a token, and this screen edits a string copy of the fields.
 * Buttons either change that draft locally and rebuild, open LootValueScreen or
 * ManagerConfirmScreen for a value, or call send(). send() posts the whole draft with the
 * operation name and the page's token. After one send the screen ignores further operations until
 * the server's next page replaces it; Volver instead requests the list page without the token.
 */
package com.prilefen.zianmobs.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prilefen.zianmobs.MobsNetwork;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Edits one loot table page (section "loot"). Every send carries all nine "fields" keys, because
 * the server reads them for each operation.
 */
public final class LootEditorScreen extends ManagerThemedScreen {
    private final JsonObject data;
    private final JsonArray entries;
    /**
     * Insertion-ordered copy of the server's fields; send() serializes it in the same order.
     */
    private final Map<String, String> values = new LinkedHashMap<>();
    /**
     * selected is an absolute index into entries, -1 while nothing is picked; it decides which
     * entry buttons and entry operations are enabled.
     */
    private int left, top, w, h, page, selected = -1;
    /** Set by send(): the token is single use, the server answers with a new page. */
    private boolean sent;

    public LootEditorScreen(JsonObject data) {
        super(Component.literal(data.get("title").getAsString()));
        this.data = data; this.entries = data.getAsJsonArray("entries");
        // Every field value must be a JSON primitive, since each is read with getAsString.
        data.getAsJsonObject("fields").entrySet().forEach(entry -> values.put(entry.getKey(), entry.getValue().getAsString()));
    }

    /** The weight of the selected entry, or of the next one to add ("10" until one is selected). */
    public String selectedWeight() { return values.get("weight"); }
    /**
     * Only changes the draft; the value travels with the next send.
     */
    public void selectedWeight(String weight) { values.put("weight", weight); }
    /** Independent tables use real percentages (1–100) instead of relative weights. */
    public boolean independent() { return Boolean.parseBoolean(values.get("independent")); }

    /**
     * Reads the id the server sent, not the draft id, so typing in the id box never makes the
     * table count as saved.
     */
    private boolean saved() { return !data.get("id").getAsString().isEmpty(); }

    @Override protected void init() {
        fitViewport(600, 360);
        w = 560; h = 336; left = (width - w) / 2; top = (height - h) / 2;
        EditBox id = new EditBox(font, left + 12, top + 52, 150, 20, Component.literal("Identificador"));
        // The id box is locked once the table exists on the server; before that, an empty box
        // shows the hint.
        id.setMaxLength(32); id.setValue(values.get("id")); id.setEditable(!saved()); id.setHint(Component.literal("Se genera al guardar")); id.setResponder(value -> values.put("id", value)); addRenderableWidget(id);
        // Any category other than CHEST shows as Criatura and toggles to CHEST.
        addRenderableWidget(themed(left + 170, top + 52, 120, 20, Component.literal(values.get("category").equals("CHEST") ? "Cofre" : "Criatura"), b -> { values.put("category", values.get("category").equals("CHEST") ? "MOB" : "CHEST"); rebuildWidgets(); }));
        EditBox rolls = new EditBox(font, left + 298, top + 52, 60, 20, Component.literal("Tiradas"));
        rolls.setMaxLength(4); rolls.setValue(values.get("rolls")); rolls.setResponder(value -> values.put("rolls", value)); addRenderableWidget(rolls);
        // Toggling flips only the draft flag, which also changes how entry weights are labelled
        // until the next send.
        addRenderableWidget(themed(left + 366, top + 52, 182, 20, Component.literal(independent() ? "Probabilidad real (%)" : "Peso relativo"), b -> { values.put("independent", String.valueOf(!independent())); rebuildWidgets(); }));
        addRenderableWidget(themed(left + 12, top + 78, 262, 20, Component.literal(values.get("table").isEmpty() ? "Tabla externa: ninguna" : "Tabla externa: " + values.get("table")), b ->
            minecraft.setScreen(new LootValueScreen(this, true, values.get("table"), "", (table, ignored) -> { values.put("table", table.trim()); minecraft.setScreen(this); }))));
        addRenderableWidget(themed(left + 286, top + 78, 262, 20, Component.literal("Guardar tabla"), b -> send("save")));
        // Five entries per page; the selected one is inactive and its values become the draft.
        page = Math.max(0, Math.min(page, (entries.size() - 1) / 5));
        for (int i = page * 5; i < Math.min(entries.size(), (page + 1) * 5); i++) {
            JsonObject entry = entries.get(i).getAsJsonObject(); int at = i;
            // A label reads like "display · 10 de peso · 1–3"; with independent on, the weight
            // shows as a percentage instead.
            addRenderableWidget(themed(left + 12, top + 106 + i % 5 * 24, w - 24, 20, Component.literal(entry.get("display").getAsString() + " · " + entry.get("weight").getAsInt() + (independent() ? " %" : " de peso") + " · " + entry.get("min").getAsInt() + "–" + entry.get("max").getAsInt()), b -> {
                selected = at; values.put("entry", entry.get("id").getAsString());
                // Selecting copies the entry's id and numbers into the draft, so Guardar objeto
                // and Quitar objeto name that entry and start from its values.
                values.put("weight", "" + entry.get("weight").getAsInt()); values.put("min", "" + entry.get("min").getAsInt()); values.put("max", "" + entry.get("max").getAsInt());
                rebuildWidgets();
            })).active = selected != i;
        }
        addRenderableWidget(themed(left + 12, top + 226, 32, 20, Component.literal("<"), b -> { page--; rebuildWidgets(); })).active = page > 0;
        addRenderableWidget(themed(left + 48, top + 226, 32, 20, Component.literal(">"), b -> { page++; rebuildWidgets(); })).active = (page + 1) * 5 < entries.size();
        addRenderableWidget(themed(left + 12, top + 252, 262, 20, Component.literal("Cantidad y probabilidad…"), b ->
            minecraft.setScreen(new LootValueScreen(this, false, values.get("min"), values.get("max"), (min, max) -> { values.put("min", min); values.put("max", max); minecraft.setScreen(this); }))));
        addRenderableWidget(themed(left + 286, top + 252, 262, 20, Component.literal("Añadir objeto de la mano"), b -> send("add")));
        addRenderableWidget(themed(left + 12, top + 276, 262, 20, Component.literal("Guardar objeto"), b -> send("edit_entry"))).active = selected >= 0;
        addRenderableWidget(themed(left + 286, top + 276, 262, 20, Component.literal("Quitar objeto"), b -> send("remove_entry"))).active = selected >= 0;
        // Only a saved table can be deleted. Confirming sends delete_confirmed and leaves the
        // dialog up until the server answers; declining comes back here.
        if (saved()) addRenderableWidget(themed(left + 12, top + h - 28, 170, 20, Component.literal("Borrar tabla"), b ->
            minecraft.setScreen(new ManagerConfirmScreen(ok -> { if (ok) send("delete_confirmed"); else minecraft.setScreen(this); },
                Component.literal("Borrar tabla"), Component.literal("¿Borrar la tabla " + data.get("id").getAsString() + " y todos sus objetos?")))));
        // Volver bypasses send(), so it still works after an operation has been sent.
        addRenderableWidget(themed(left + w - 132, top + h - 28, 120, 20, Component.literal("Volver"), b -> PacketDistributor.sendToServer(new MobsNetwork.Request("lootlist", ""))));
    }

    private void send(String operation) {
        // sent is never reset here: one page, one operation.
        if (sent) return; sent = true;
        JsonObject json = new JsonObject(); values.forEach(json::addProperty);
        // The page's token goes back as a UUID, together with the operation name and the draft
        // JSON.
        PacketDistributor.sendToServer(new MobsNetwork.Action(UUID.fromString(data.get("token").getAsString()), operation, json.toString()));
    }

    @Override protected void renderCanvas(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        panel(g, left, top, w, h);
        g.drawString(font, font.plainSubstrByWidth(data.get("notice").getAsString(), w - 24), left + 12, top + 26, 0xFFF7E2AC);
        g.drawString(font, "Identificador", left + 12, top + 41, 0xFFDDDDDD);
        g.drawString(font, "Categoría", left + 170, top + 41, 0xFFDDDDDD);
        g.drawString(font, "Tiradas", left + 298, top + 41, 0xFFDDDDDD);
        g.drawString(font, "Probabilidad", left + 366, top + 41, 0xFFDDDDDD);
        if (entries.isEmpty()) g.drawCenteredString(font, "Sin objetos. Sostén uno y pulsa Añadir objeto de la mano.", left + w / 2, top + 150, 0xFFBBBBBB);
        // Shows the values the next entry operation will send, plus the 1-based number of the
        // selected entry.
        g.drawString(font, "Borrador: " + values.get("min") + "–" + values.get("max") + " · " + values.get("weight") + (independent() ? " %" : " de peso") + (selected >= 0 ? " · objeto " + (selected + 1) : ""), left + 92, top + 232, 0xFFAAAAAA);
        renderWidgets(g, mouseX, mouseY, partialTick);
    }
}
