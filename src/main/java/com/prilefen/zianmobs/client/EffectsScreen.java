/*
 * Lets the player build a list of potion-effect entries for a creature and hand it back as one
 * string. The constructor splits the current string into the effects list. Each init() lays out a
 * page of six rows with remove buttons, an effect picker that opens ChoiceScreen over the client's
 * effect registry, two text boxes and the add button. The chosen effect id and the typed amplifier
 * and seconds live in fields, so they survive every rebuild, including the return from the picker;
 * add() turns them into one entry.
 */
package com.prilefen.zianmobs.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Edits "id,amplifier,seconds" entries joined by ";". The draft reaches the caller only through "Aplicar efectos". */
public final class EffectsScreen extends ManagerThemedScreen {
    private final Screen parent;
    private final Consumer<String> choose;
    private final List<String> effects = new ArrayList<>();
    private int left, top, w, h, page;
    private String effect = "", amplifier = "0", seconds = "30", notice = "";

    public EffectsScreen(Screen parent, String current, Consumer<String> choose) {
        super(Component.literal("Efectos de la criatura"));
        this.parent = parent; this.choose = choose;
        // Blank pieces are dropped, so an empty string starts an empty list; non-blank pieces are
        // kept as written, with no check of their format.
        Arrays.stream(current.split(";")).filter(entry -> !entry.isBlank()).forEach(effects::add);
    }

    @Override protected void init() {
        fitViewport(600, 360);
        w = 560; h = 336; left = (width - w) / 2; top = (height - h) / 2;
        // Six per page; each row has its own remove button.
        page = Math.max(0, Math.min(page, (effects.size() - 1) / 6));
        // Each × removes by its absolute index; after a removal, the clamp above moves the page
        // back if it became empty.
        for (int i = page * 6; i < Math.min(effects.size(), (page + 1) * 6); i++) { int at = i; addRenderableWidget(themed(left + w - 44, top + 30 + i % 6 * 26, 32, 20, Component.literal("×"), b -> { effects.remove(at); rebuildWidgets(); })); }
        addRenderableWidget(themed(left + 12, top + 188, 32, 20, Component.literal("<"), b -> { page--; rebuildWidgets(); })).active = page > 0;
        addRenderableWidget(themed(left + 48, top + 188, 32, 20, Component.literal(">"), b -> { page++; rebuildWidgets(); })).active = (page + 1) * 6 < effects.size();
        addRenderableWidget(themed(left + 12, top + 240, 260, 20, Component.literal(effect.isEmpty() ? "Elegir efecto…" : name(effect)), b ->
            minecraft.setScreen(new ChoiceScreen(this, "Elegir efecto", registry(), false, id -> { effect = id; minecraft.setScreen(this); }))));
        EditBox level = new EditBox(font, left + 280, top + 240, 80, 20, Component.literal("Amplificador"));
        // The boxes store raw text only; parsing waits for add(), so a half-typed value is kept as
        // is.
        level.setMaxLength(3); level.setValue(amplifier); level.setResponder(value -> amplifier = value); addRenderableWidget(level);
        EditBox time = new EditBox(font, left + 368, top + 240, 80, 20, Component.literal("Segundos"));
        time.setMaxLength(7); time.setValue(seconds); time.setResponder(value -> seconds = value); addRenderableWidget(time);
        addRenderableWidget(themed(left + 456, top + 240, 92, 20, Component.literal("Añadir"), b -> add())).active = !effect.isEmpty();
        addRenderableWidget(themed(left + 12, top + h - 28, 262, 20, Component.literal("Aplicar efectos"), b -> choose.accept(String.join(";", effects))));
        addRenderableWidget(themed(left + w - 132, top + h - 28, 120, 20, Component.literal("Cancelar"), b -> onClose()));
    }

    private void add() {
        // Both numbers are trimmed and parsed, so minecraft:speed with " 2" and "45" adds
        // "minecraft:speed,2,45". The page then jumps to the last one, where the new entry sits;
        // thirteen entries give page 2.
        try { effects.add(effect + "," + Integer.parseInt(amplifier.trim()) + "," + Integer.parseInt(seconds.trim())); notice = ""; page = (effects.size() - 1) / 6; }
        catch (NumberFormatException error) { notice = "Amplificador y segundos deben ser números enteros"; }
        rebuildWidgets();
    }

    /** Every effect of the client's registry, sorted by id, named by its translation. */
    private static JsonArray registry() {
        JsonArray result = new JsonArray();
        // Ids are sorted in ResourceLocation order, namespace first, then path.
        BuiltInRegistries.MOB_EFFECT.keySet().stream().sorted().forEach(id -> { JsonObject row = new JsonObject(); row.addProperty("id", id.toString()); row.addProperty("name", name(id.toString())); result.add(row); });
        return result;
    }

    private static String name(String id) {
        ResourceLocation key = ResourceLocation.tryParse(id);
        // Malformed ids, and ids missing from the registry, fall back to the raw id.
        return key != null && BuiltInRegistries.MOB_EFFECT.containsKey(key) ? BuiltInRegistries.MOB_EFFECT.get(key).getDisplayName().getString() : id;
    }

    @Override public void onClose() { minecraft.setScreen(parent); }

    @Override protected void renderCanvas(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        panel(g, left, top, w, h);
        for (int i = page * 6; i < Math.min(effects.size(), (page + 1) * 6); i++) {
            String[] parts = effects.get(i).split(",");
            // Entries that do not split into exactly three parts are shown as stored.
            String text = parts.length == 3 ? name(parts[0]) + " · amplificador " + parts[1] + " · " + parts[2] + " s" : effects.get(i);
            g.drawString(font, font.plainSubstrByWidth(text, w - 68), left + 12, top + 36 + i % 6 * 26, 0xFFDDDDDD);
        }
        if (effects.isEmpty()) g.drawCenteredString(font, "Sin efectos.", left + w / 2, top + 90, 0xFFBBBBBB);
        g.drawString(font, "Efecto", left + 12, top + 228, 0xFFDDDDDD);
        g.drawString(font, "Amplificador", left + 280, top + 228, 0xFFDDDDDD);
        g.drawString(font, "Segundos", left + 368, top + 228, 0xFFDDDDDD);
        // The parse warning stays visible until a later add succeeds.
        if (!notice.isEmpty()) g.drawString(font, notice, left + 12, top + 268, 0xFFF2C14E);
        renderWidgets(g, mouseX, mouseY, partialTick);
    }
}
