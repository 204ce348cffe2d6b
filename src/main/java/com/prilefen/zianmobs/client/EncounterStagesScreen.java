/*
 * Edits a draft list of encounter stages parsed from a JSON array, showing four per page with
 * controls to edit, switch population mode, reorder and remove each stage. Adding or editing opens
 * a ChoiceScreen for bosses or a TeamScreen for waves, and their callbacks go through set, which
 * changes the list and calls setScreen(this) so init rebuilds every row from it. "Usar estas
 * etapas" serializes the whole list to JSON for the accept callback. Closing compares the list
 * with the snapshot taken at construction and asks for confirmation when they differ.
 */
package com.prilefen.zianmobs.client;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.prilefen.zianmobs.core.Definitions.EncounterStage;
import com.prilefen.zianmobs.core.Definitions.Population;
import com.prilefen.zianmobs.core.Definitions.StageKind;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class EncounterStagesScreen extends ManagerThemedScreen {
    private final Screen parent;
    /**
     * Entries in mobs must carry "id" and "name" strings, because name() reads both; bosses is
     * passed unchanged to the ChoiceScreen.
     */
    private final JsonArray mobs, bosses;
    private final Consumer<String> accept;
    private final List<EncounterStage> stages = new ArrayList<>();
    /**
     * Immutable snapshot taken right after parsing. onClose compares it element by element with
     * equals to detect unapplied edits.
     */
    private final List<EncounterStage> original;
    /**
     * page is the zero-based page of four stages; left and top are the panel origin, recomputed in
     * every init.
     */
    private int left, top, page;
    /**
     * Empty means renderCanvas shows the default hint instead.
     */
    private String notice = "";

    public EncounterStagesScreen(Screen parent, JsonArray mobs, JsonArray bosses, String json, Consumer<String> accept) {
        super(Component.literal("Encuentro · orden de aparición"));
        this.parent = parent; this.mobs = mobs; this.bosses = bosses; this.accept = accept;
        // The json string must be a JSON array, otherwise parsing throws here; each element
        // becomes one EncounterStage through Gson.
        JsonArray rows = JsonParser.parseString(json).getAsJsonArray();
        for (JsonElement row : rows) {
            stages.add(new Gson().fromJson(row, EncounterStage.class));
        }
        original = List.copyOf(stages);
    }

    private Button button(int x, int y, int w, int h, String text, Runnable action) {
    return addRenderableWidget(themed(x, y, w, h, Component.literal(text), b -> action.run()));
}

    protected void init() {
        fitViewport(600,400);
        left = (width - 560) / 2;
        top = (height - 376) / 2;
        // Clamps the page after removals. With 9 stages the last page is (9-1)/4 = 2, so a page of
        // 3 drops to 2; an empty list gives 0.
        page = Math.max(0, Math.min(page, Math.max(0, (stages.size() - 1) / 4)));
        for (int i = page * 4; i < Math.min(stages.size(), page * 4 + 4); i++) {
            final int at = i; final EncounterStage stage = stages.get(i);
            // The row slot comes from the index modulo 4, 48 px apart: index 5 lands in the second
            // slot at top+128.
            int y = top + 80 + (i % 4) * 48;
            // A boss row shows its first team id through name(), which falls back to the raw id. A
            // wave row shows the team size, labelled "tipos" for POOL and "criaturas" for EXACT.
            String text = (i + 1) + ". " + (stage.kind() == StageKind.BOSS
                    ? "Jefe · " + name(stage.team().getFirst())
                    : "Oleada · " + stage.team().size() + (stage.population() == Population.POOL ? " tipos" : " criaturas"));
            // The lambda captures the index and kind of this row as they were when init ran.
            Button edit = button(left + 12, y, 238, 34, text,
                    () -> edit(at, stage.kind()));
            edit.setTooltip(Tooltip.create(Component.literal(text + "\n" + members(stage) + "\nPulsa para cambiar las criaturas")));
            Button mode = button(left + 256, y + 7, 98, 20,
                    stage.kind() == StageKind.BOSS ? "Único" : stage.population()==Population.POOL?"Escalable":"Fija", () -> {
                // Flips the wave between EXACT and POOL and keeps its kind and team. The
                // toggle is disabled for bosses below.
                stages.set(at, new EncounterStage(stage.kind(), stage.team(),
                        stage.population()==Population.EXACT ? Population.POOL : Population.EXACT));
                // The message is read back from the replaced entry, so it describes the new mode.
                notice = stages.get(at).population()==Population.POOL
                        ? "Escalable: 1–3 criaturas + 2 por jugador adicional, máximo 8"
                        : "Fija: aparece una criatura por cada casilla de la oleada";
                // Rebuilding re-runs init so this row's label and mode button match the new
                // population.
                rebuildWidgets();
            });
            // Only waves can switch mode; boss rows keep the disabled "Único" button.
            mode.active = stage.kind() == StageKind.WAVE;
            // Up is disabled on the first stage and down on the last, so move never swaps past
            // either end.
            button(left + 362, y + 7, 30, 20, "↑", () -> move(at, -1)).active = i > 0;
            button(left + 398, y + 7, 30, 20, "↓", () -> move(at, 1)).active =
                    i < stages.size() - 1;
            button(left + 436, y + 7, 112, 20, "Quitar",
                    () -> minecraft.setScreen(new ManagerConfirmScreen(ok -> {
                        if (ok) {
                            stages.remove(at);
                            notice = "Etapa quitada del borrador";
                        }
                        minecraft.setScreen(this);
                    }, Component.literal("Quitar etapa " + (at + 1)), Component.literal("Las siguientes etapas conservarán su orden. Guarda después la zona para aplicar el cambio."))));
        }
        Button wave = button(left + 12, top + 280, 262, 22, "Añadir oleada", () -> edit(-1, StageKind.WAVE));
        // Adding stops at 17 stages, and a wave also needs at least one mob to pick from.
        wave.active = stages.size() < 17 && !mobs.isEmpty();
        Button boss = button(left + 286, top + 280, 262, 22, "Añadir jefe", () -> edit(-1, StageKind.BOSS));
        // Same cap for bosses, and the tooltip explains why the button is off when no boss
        // templates exist.
        boss.active = stages.size() < 17 && !bosses.isEmpty(); boss.setTooltip(Tooltip.create(Component.literal(bosses.isEmpty() ? "Crea primero una plantilla en Jefes, dentro de Zian Mobs" : "Elige un jefe y muévelo a la posición que quieras")));
        button(left + 12, top + 314, 32, 20, "<", () -> { page--; rebuildWidgets(); }).active = page > 0;
        // Enabled while stages remain after this page: on page 0 with 5 stages, 4 < 5 allows
        // paging forward.
        button(left + 48, top + 314, 32, 20, ">", () -> { page++; rebuildWidgets(); }).active =
                (page + 1) * 4 < stages.size();
        // Hands over the current list serialized by Gson; this screen does not navigate away on
        // its own here.
        button(left + 12, top + 348, 262, 20, "Usar estas etapas", () -> accept.accept(new Gson().toJson(stages)));
        button(left + 286, top + 348, 262, 20, "Cancelar", this::onClose);
    }

    private String name(String id) {
        // Linear search through mobs by id, returning the display name of the first match.
        for (JsonElement e : mobs) if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject().get("name").getAsString();
        return id;
    }
    private String members(EncounterStage stage) {
        return String.join(", ", stage.team().stream().map(this::name).toList());
    }

    private void move(int at, int delta) {
        // After the swap the page follows the moved stage: moving index 4 up gives index 3, so
        // page becomes 3/4 = 0.
        Collections.swap(stages, at, at + delta); page = (at + delta) / 4; notice="Orden actualizado en el borrador"; rebuildWidgets();
    }
    /**
     * An index of -1 means a new stage is appended instead of replacing one.
     */
    private void edit(int at, StageKind kind) {
        if (kind == StageKind.BOSS) minecraft.setScreen(new ChoiceScreen(this, "Elegir jefe para la etapa", bosses, false,
                    id -> set(at, new EncounterStage(kind, List.of(id)))));
        else minecraft.setScreen(new TeamScreen(this, mobs, at < 0 ? "" :
                    String.join(",", stages.get(at).team()), value -> {
                // The team screen returns comma-separated ids; blank pieces are dropped, so "a,,b"
                // gives [a, b].
                List<String> team = Arrays.stream(value.split(",")).filter(v -> !v.isBlank()).toList();
                // An empty team is rejected, the list stays unchanged and the screen returns with
                // a warning.
                if (team.isEmpty()) {
                    notice = "La oleada necesita al menos una criatura";
                    minecraft.setScreen(this);
                } else {
                    set(at, new EncounterStage(kind, team,
                            at < 0 ? Population.EXACT : stages.get(at).population()));
                }
            }));
    }
    private void set(int at, EncounterStage stage) {
        // Appending jumps to the page holding the new last stage: with 5 stages, (5-1)/4 = 1.
        if (at < 0) { stages.add(stage); page = (stages.size() - 1) / 4; } else stages.set(at, stage);
        notice = "Borrador actualizado. Usa estas etapas y guarda la zona."; minecraft.setScreen(this);
    }
    @Override public void onClose() {
        // Confirming discards the draft and returns to parent; declining comes back to this
        // screen.
        if (!stages.equals(original)) minecraft.setScreen(new ManagerConfirmScreen(ok -> minecraft.setScreen(ok ? parent : this),
                Component.literal("Etapas sin aplicar"), Component.literal("¿Descartar los cambios de este borrador?")));
        else minecraft.setScreen(parent);
    }

    protected void renderCanvas(GuiGraphics g, int mx, int my, float dt) {
        panel(g, left, top, 560, 376);
        g.drawString(font,"Se ejecutan de arriba abajo. Puedes comenzar con una oleada o un jefe.",left+12,top+36,0xFFDDDDDD);
        // The notice is cut to fit 536 px so long messages stay on one line.
        g.drawString(font,font.plainSubstrByWidth(notice.isEmpty()?"Hasta 17 etapas · la zona se reutiliza después de completarlas todas.":notice,536),left+12,top+53,0xFFF2C14E);
        // The page count is the rounded-up division by four, e.g. 5 stages give (5+3)/4 = 2 pages.
        if(stages.isEmpty())g.drawCenteredString(font,"Añade la primera oleada o el primer jefe.",left+280,top+150,0xFFBBBBBB);
        else g.drawString(font,"Página "+(page+1)+"/"+Math.max(1,(stages.size()+3)/4)+" · "+stages.size()+" etapas",left+100,top+320,0xFFBBBBBB);
        renderWidgets(g,mx,my,dt);
    }
}
