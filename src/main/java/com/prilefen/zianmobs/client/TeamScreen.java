/*
 * Builds a list of up to eight mob ids and returns it as one comma-separated string. The
 * constructor splits the current string into members. Each init() lays out one × per member plus
 * the add, use and cancel buttons. Adding opens ChoiceScreen over the same mobs array, appends the
 * pick and comes back here. Row names are looked up in mobs on every frame.
 */
package com.prilefen.zianmobs.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Edits a comma-separated team draft: order kept, duplicates allowed, at most 8 members. The draft
 * reaches the caller only through "Usar selección".
 */
public final class TeamScreen extends ManagerThemedScreen {
    private final Screen parent;
    private final JsonArray mobs;
    private final Consumer<String> choose;
    private final List<String> members = new ArrayList<>();
    private int left, top, w, h;

    public TeamScreen(Screen parent, JsonArray mobs, String current, Consumer<String> choose) {
        super(Component.literal("Elegir criaturas"));
        this.parent = parent; this.mobs = mobs; this.choose = choose;
        // Blank pieces are skipped, so an empty string gives an empty team.
        Arrays.stream(current.split(",")).filter(id -> !id.isBlank()).forEach(members::add);
    }

    @Override protected void init() {
        fitViewport(600, 360);
        w = 560; h = 336; left = (width - w) / 2; top = (height - h) / 2;
        // One × per member, added in member order, so the first × removes the first member.
        for (int i = 0; i < members.size(); i++) { int at = i; addRenderableWidget(themed(left + w - 44, top + 30 + i * 26, 32, 20, Component.literal("×"), b -> { members.remove(at); rebuildWidgets(); })); }
        // Three equal buttons: (560 - 40) / 3 = 173 px, 8 px apart.
        int third = (w - 40) / 3;
        addRenderableWidget(themed(left + 12, top + h - 28, third, 20, Component.literal("Añadir mob"), b ->
            minecraft.setScreen(new ChoiceScreen(this, "Añadir mob", mobs, false, id -> { members.add(id); minecraft.setScreen(this); })))).active = members.size() < 8;
        // Does not close the screen; the callback decides where to go.
        addRenderableWidget(themed(left + 20 + third, top + h - 28, third, 20, Component.literal("Usar selección"), b -> choose.accept(String.join(",", members))));
        addRenderableWidget(themed(left + 28 + third * 2, top + h - 28, third, 20, Component.literal("Cancelar"), b -> onClose()));
    }

    private String name(String id) {
        // Ids not found in mobs are shown as the raw id.
        for (JsonElement raw : mobs) if (raw.getAsJsonObject().get("id").getAsString().equals(id)) return raw.getAsJsonObject().get("name").getAsString();
        return id;
    }

    @Override public void onClose() { minecraft.setScreen(parent); }

    @Override protected void renderCanvas(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        panel(g, left, top, w, h);
        // Rows are numbered from 1 and clipped to leave room for the × button.
        for (int i = 0; i < members.size(); i++) g.drawString(font, font.plainSubstrByWidth((i + 1) + ". " + name(members.get(i)), w - 68), left + 12, top + 36 + i * 26, 0xFFDDDDDD);
        if (members.isEmpty()) g.drawCenteredString(font, "Sin criaturas. Usa Añadir mob.", left + w / 2, top + 120, 0xFFBBBBBB);
        g.drawString(font, members.size() + " / 8 criaturas", left + 12, top + h - 44, 0xFFAAAAAA);
        renderWidgets(g, mouseX, mouseY, partialTick);
    }
}
