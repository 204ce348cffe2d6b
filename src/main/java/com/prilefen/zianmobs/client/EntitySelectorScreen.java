/*
 * Shows entity types as paged buttons and passes the clicked id to the callback. Entries are
 * filtered first by the hostile flag of the chosen category, then by a search over name and id.
 * Every category switch, keystroke and page step rebuilds the widgets through init(), which reads
 * hostile, query and page back from fields. Cancelar and Esc return to the parent without calling
 * the callback.
 */
package com.prilefen.zianmobs.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Picks an entity type from {id, name, hostile}, split into hostile and other mobs; hostile is shown first. */
public final class EntitySelectorScreen extends ManagerThemedScreen {
    private final Screen parent;
    private final JsonArray choices;
    private final Consumer<String> choose;
    private boolean hostile = true;
    private int left, top, w, h, page, pages, count;
    private String query = "";

    public EntitySelectorScreen(Screen parent, JsonArray choices, Consumer<String> choose) { super(Component.literal("Elegir entidad")); this.parent = parent; this.choices = choices; this.choose = choose; }

    @Override protected void init() {
        fitViewport(600, 400);
        w = 560; h = 376; left = (width - w) / 2; top = (height - h) / 2;
        // half is the width of one column and of one category button: (560 - 36) / 2 = 262.
        int half = (w - 36) / 2;
        // The selected category's button is inactive.
        addRenderableWidget(themed(left + 12, top + 28, half, 20, Component.literal("Hostiles y modelos de dungeon"), b -> { hostile = true; page = 0; rebuildWidgets(); })).active = !hostile;
        addRenderableWidget(themed(left + 24 + half, top + 28, half, 20, Component.literal("Otros mobs compatibles"), b -> { hostile = false; page = 0; rebuildWidgets(); })).active = hostile;
        EditBox search = new EditBox(font, left + 12, top + 56, w - 24, 20, Component.literal("Buscar"));
        search.setMaxLength(80); search.setHint(Component.literal("Buscar por nombre o id…")); search.setValue(query);
        // setValue precedes setResponder, so restoring the query does not re-enter rebuildWidgets;
        // every change returns to page 0.
        search.setResponder(value -> { query = value; page = 0; rebuildWidgets(); }); addRenderableWidget(search); setInitialFocus(search);
        List<JsonObject> shown = new ArrayList<>();
        // Each entry needs a boolean hostile and string name and id; the query match is a
        // case-insensitive substring test, so an empty query keeps the whole category.
        for (JsonElement raw : choices) { JsonObject choice = raw.getAsJsonObject(); if (choice.get("hostile").getAsBoolean() == hostile && (choice.get("name").getAsString() + " " + choice.get("id").getAsString()).toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) shown.add(choice); }
        // Sixteen per page in two columns of eight.
        count = shown.size(); pages = Math.max(1, (count + 15) / 16); page = Math.max(0, Math.min(page, pages - 1));
        for (int i = page * 16; i < Math.min(count, (page + 1) * 16); i++) {
            JsonObject choice = shown.get(i); int local = i % 16; String id = choice.get("id").getAsString();
            // local/8 picks the column and local%8 the row; rows sit 30 px apart below the
            // category buttons and the search box.
            addRenderableWidget(themed(left + 12 + local / 8 * (half + 12), top + 84 + local % 8 * 30, half, 24, Component.literal(choice.get("name").getAsString()), b -> choose.accept(id)));
        }
        addRenderableWidget(themed(left + 12, top + h - 28, 32, 20, Component.literal("<"), b -> { page--; rebuildWidgets(); })).active = page > 0;
        addRenderableWidget(themed(left + 48, top + h - 28, 32, 20, Component.literal(">"), b -> { page++; rebuildWidgets(); })).active = page + 1 < pages;
        addRenderableWidget(themed(left + w - 132, top + h - 28, 120, 20, Component.literal("Cancelar"), b -> onClose()));
    }

    @Override public void onClose() { minecraft.setScreen(parent); }

    @Override protected void renderCanvas(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        panel(g, left, top, w, h);
        // count is the number of matches in the current category, not in all choices.
        g.drawString(font, "Página " + (page + 1) + " / " + pages + " · " + count + " tipos", left + 92, top + h - 22, 0xFFAAAAAA);
        if (count == 0) g.drawCenteredString(font, "No hay coincidencias.", left + w / 2, top + 150, 0xFFBBBBBB);
        renderWidgets(g, mouseX, mouseY, partialTick);
    }
}
