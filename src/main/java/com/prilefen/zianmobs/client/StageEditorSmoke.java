/*
 * Client smoke driver that, once enabled by an environment variable, runs 30 stages from client
 * ticks. Each stage sets a GUI scale, opens one editor scenario built from JSON fixture files next
 * to the main fixture, and runs its checks by clicking real buttons through the responsive layout
 * transform. After 25 ticks it takes a screenshot and moves to the next stage. The stage number
 * picks both the scale (stage / 10 gives 2, 3 or 4) and the scenario (stage % 10). A full run
 * writes a pass file with the check count and stops the client; any throwable writes a failure
 * file and stops it too. All state is static, so it runs once per client process.
 */
package com.prilefen.zianmobs.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prilefen.zianmobs.ZianMobs;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class StageEditorSmoke {
    /**
     * -1 means not started; the first ready tick does setup instead of counting.
     */
    private static int stage = -1;
    /**
     * Ticks since the current stage opened; reset after each screenshot.
     */
    private static int ticks;
    /**
     * Passed checks, reported in the pass file.
     */
    private static int checks;
    private static JsonObject fixture;

    static void register() {
        // Subscribes only when the variable is exactly "true"; otherwise tick never runs.
        if ("true".equals(System.getenv("ZIAN_MOBS_STAGE_CLIENT")))
            NeoForge.EVENT_BUS.addListener(StageEditorSmoke::tick);
    }

    /**
     * Throwing instead of logging lets tick's catch turn any failed check into the failure file
     * and a client stop.
     */
    private static void check(boolean ok, String message) {
        if (!ok) throw new IllegalStateException(message);
        checks++;
    }

    private static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Waits until some screen is shown and no loading overlay is up.
        if (mc.screen == null || mc.getOverlay() != null) return;
        try {
            if (stage < 0) {
                // Refuses to run unless the game directory path contains "stage-client-smoke",
                // since the run changes options and writes files there.
                check(mc.gameDirectory.toPath().toAbsolutePath().toString().contains("stage-client-smoke"), "isolated client required");
                fixture = JsonParser.parseString(Files.readString(Path.of(System.getenv("ZIAN_MOBS_STAGE_FIXTURE")))).getAsJsonObject();
                stage = 0;
                // Keeps a pause menu from replacing the test screen if the window loses focus.
                mc.options.pauseOnLostFocus = false;
                open(mc);
                return;
            }
            // The 25-tick wait lets the screen settle at the new scale before the screenshot.
            if (++ticks < 25) return;
            ticks = 0;
            // Confirms the scale set by open() took effect: stages 0-9 expect 2, 10-19 expect 3,
            // 20-29 expect 4.
            check((int) mc.getWindow().getGuiScale() == 2 + stage / 10, "native GUI scale");
            Screenshot.grab(mc.gameDirectory, "stages-" + stage + ".png", mc.getMainRenderTarget(), component -> {});
            // Stages 0 through 29 give 30 screenshots; reaching 30 ends the run.
            if (++stage < 30) open(mc);
            else {
                Files.writeString(mc.gameDirectory.toPath().resolve("stage-client-pass.txt"),
                        "PASS: " + checks + " checks, 30 native screenshots at GUI scales 2/3/4; real transformed clicks on button borders; add, reorder, remove, boss selection, per-creature removal, draft apply and cancel verified.\n");
                mc.stop();
            }
        } catch (Throwable error) {
            ZianMobs.LOGGER.error("STAGE_CLIENT_SMOKE_FAILED", error);
            // A failure to write the file is ignored so that mc.stop() still runs.
            try {
                Files.writeString(mc.gameDirectory.toPath().resolve("stage-client-failed.txt"), error.toString());
            } catch (Exception ignored) {
            }
            mc.stop();
        }
    }

    /**
     * Matches only active buttons with exactly this label, taking the first; a disabled or missing
     * button throws.
     */
    private static Button find(Screen screen, String label) {
        return screen.children().stream().filter(child -> child instanceof Button button
                && button.getMessage().getString().equals(label) && button.active)
                .map(child -> (Button) child)
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("Button not available: " + label));
    }

    private static void click(Minecraft mc, String label) {
        click(mc, find(mc.screen, label));
    }

    /** Clicks the real top-left border using the same scaled coordinates as mouseX/mouseY. */
    private static void click(Minecraft mc, Button button) {
        Screen screen = mc.screen;
        // These three screens are mapped through a 600x400 canvas here and all others through
        // 600x360; the click position depends on this choice.
        int targetHeight = screen instanceof EncounterStagesScreen || screen instanceof MobsScreen || screen instanceof EntitySelectorScreen ? 400 : 360;
        ResponsiveLayout layout = ResponsiveLayout.fit(mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight(), 600, targetHeight);
        // Aims 0.2 canvas units inside the top-left corner, then scales and offsets into window
        // GUI coordinates; e.g. a button at (100,50) with layout x 20, y 10 and scale 1.5 is
        // clicked at (170.3, 85.3).
        check(screen.mouseClicked(layout.x() + (button.getX() + 0.2D) * layout.scale(),
                        layout.y() + (button.getY() + 0.2D) * layout.scale(), 0),
                "button edge accepted " + button.getMessage().getString());
    }

    private static void open(Minecraft mc) throws Exception {
        // resizeDisplay applies the new GUI scale before the form is built.
        mc.options.guiScale().set(2 + stage / 10);
        mc.resizeDisplay();
        JsonObject classic = JsonParser.parseString(Files.readString(Path.of(System.getenv("ZIAN_MOBS_STAGE_FIXTURE")).resolveSibling("classic-zone.json"))).getAsJsonObject();
        // Scenarios 0, 1 and 4-9 start from the classic zone and 2-3 from the main fixture;
        // deepCopy keeps screen edits out of the shared object.
        MobsScreen form = new MobsScreen((stage % 10 == 0 || stage % 10 == 1 || stage % 10 >= 4 ? classic : fixture).deepCopy());
        mc.setScreen(form);
        // Scenario 0 only checks that the basic form shows two edit boxes.
        if (stage % 10 == 0) {
            check(form.children().stream().filter(EditBox.class::isInstance).count() == 2,
                    "classic-basic-name-and-wave-count-visible");
            return;
        }
        // Scenario 8 checks the rename button on the companion screen; scenario 9 edits a saved
        // nickname.
        if (stage % 10 >= 8) {
            String file = stage % 10 == 8 ? "companions-named.json" : "companion-name.json";
            JsonObject namesView = JsonParser.parseString(Files.readString(Path.of(System.getenv("ZIAN_MOBS_STAGE_FIXTURE")).resolveSibling(file))).getAsJsonObject();
            if (stage % 10 == 8) {
                mc.setScreen(new CompanionScreen(namesView));
                check(mc.screen.children().stream().anyMatch(child -> child instanceof Button button
                        && button.getMessage().getString().equals("Cambiar nombre") && button.active),
                        "rename available to ordinary owner");
            } else {
                mc.setScreen(new MobsScreen(namesView));
                // Takes the first edit box as the nickname field; the fixture file is expected to
                // hold "Luna ✨".
                EditBox nickname = (EditBox) mc.screen.children().stream().filter(EditBox.class::isInstance).findFirst().orElseThrow();
                check(nickname.getValue().equals("Luna ✨"), "saved nickname in editor");
                nickname.setValue("Pequeña Estrella");
                check(nickname.getValue().equals("Pequeña Estrella"), "nickname editor accepts Spanish");
            }
            return;
        }
        // Scenarios 6 and 7 open the entity selector with the "entity" field's choices; 7 also
        // switches to the other category.
        if (stage % 10 >= 6) {
            JsonObject mobView = JsonParser.parseString(Files.readString(Path.of(System.getenv("ZIAN_MOBS_STAGE_FIXTURE")).resolveSibling("entity-mob.json"))).getAsJsonObject();
            JsonArray choices = mobView.getAsJsonArray("fields").asList().stream().map(JsonElement::getAsJsonObject)
                    .filter(field -> field.get("key").getAsString().equals("entity"))
                    .findFirst().orElseThrow().getAsJsonArray("choices");
            mc.setScreen(new EntitySelectorScreen(form, choices, id -> mc.setScreen(form)));
            // The hostiles button is expected to be inactive, which is how this check recognises
            // it as the selected default.
            check(mc.screen.children().stream().anyMatch(child -> child instanceof Button button
                    && button.getMessage().getString().equals("Hostiles y modelos de dungeon") && !button.active),
                    "hostiles selector is default");
            if (stage % 10 == 7)
                click(mc, "Otros mobs compatibles");
            return;
        }
        // Scenario 4 opens the size tab and 5 the points tab.
        if (stage % 10 >= 4) {
            click(mc, stage % 10 == 4 ? "Tamaño" : "Puntos");
            return;
        }
        click(mc, "Encuentro");
        // Scenario 1 stops on the encounter tab; 2 and 3 continue into the stage editor.
        if (stage % 10 == 1)
            return;
        // The first field of kind "stages" supplies the mob and boss choices.
        JsonObject field = fixture.getAsJsonArray("fields").asList().stream().map(JsonElement::getAsJsonObject)
                .filter(candidate -> candidate.get("kind").getAsString().equals("stages"))
                .findFirst().orElseThrow();
        JsonArray mobs = field.getAsJsonArray("choices");
        JsonArray bosses = field.getAsJsonArray("bossChoices");
        // Each editor session below restarts from this original stage list, except the removal,
        // which starts from the last applied result.
        String before = fixture.getAsJsonObject("values").get("stages").getAsString();
        AtomicReference<String> result = new AtomicReference<>();
        // Records the applied stages and returns to the form; result.get() holds the latest
        // applied value.
        Consumer<String> accept = value -> {
            result.set(value);
            mc.setScreen(form);
        };

        mc.setScreen(new EncounterStagesScreen(form, mobs, bosses, before, accept));
        // Moves the selected stage down; the check expects a WAVE to end up first.
        click(mc, "↓");
        click(mc, "Usar estas etapas");
        check(JsonParser.parseString(result.get()).getAsJsonArray().get(0).getAsJsonObject()
                .get("kind").getAsString().equals("WAVE"), "reorder changes first stage");

        mc.setScreen(new EncounterStagesScreen(form, mobs, bosses, before, accept));
        click(mc, "Añadir oleada");
        click(mc, "Añadir mob");
        EditBox mobSearch = (EditBox) mc.screen.children().stream().filter(EditBox.class::isInstance).findFirst().orElseThrow();
        mobSearch.setValue("Guardia de la Fortaleza");
        click(mc, "Guardia de la Fortaleza");
        click(mc, "Usar selección");
        click(mc, "Usar estas etapas");
        // A size of 4 after one append means the fixture starts with three stages.
        check(JsonParser.parseString(result.get()).getAsJsonArray().size() == 4, "wave appended");

        mc.setScreen(new EncounterStagesScreen(form, mobs, bosses, before, accept));
        click(mc, "Añadir jefe");
        check(mc.screen instanceof ChoiceScreen, "boss chooser opened");
        EditBox search = (EditBox) mc.screen.children().stream().filter(EditBox.class::isInstance).findFirst().orElseThrow();
        search.setValue("Señor del Umbral");
        click(mc, "Señor del Umbral");
        click(mc, "Usar estas etapas");
        check(JsonParser.parseString(result.get()).getAsJsonArray().size() == 4, "boss appended");

        // Starts from the four-stage list left by the boss append, so a removal leaves three.
        mc.setScreen(new EncounterStagesScreen(form, mobs, bosses, result.get(), accept));
        click(mc, "Quitar");
        click(mc, "Confirmar");
        click(mc, "Usar estas etapas");
        check(JsonParser.parseString(result.get()).getAsJsonArray().size() == 3, "selected stage removed");

        mc.setScreen(new EncounterStagesScreen(form, mobs, bosses, before, accept));
        click(mc, "↓");
        // Closing with an unsaved reorder should raise the discard prompt instead of leaving.
        mc.screen.onClose();
        check(mc.screen instanceof ManagerConfirmScreen, "discard prompt");
        click(mc, "Cancelar");
        check(mc.screen instanceof EncounterStagesScreen, "cancel retains draft");
        // Scenario 2 ends on a fresh stage editor for its screenshot; scenario 3 goes on to the
        // team screen.
        if (stage % 10 == 2) {
            mc.setScreen(new EncounterStagesScreen(form, mobs, bosses, before, accept));
            return;
        }

        AtomicReference<String> teamResult = new AtomicReference<>();
        mc.setScreen(new TeamScreen(form, mobs, "stage_guard,stage_boss,stage_guard", teamResult::set));
        // Clicks the first active "×"; the expected result shows one "stage_guard" removed while
        // the boss and the other guard remain.
        click(mc, "×");
        click(mc, "Usar selección");
        check(teamResult.get().equals("stage_boss,stage_guard"), "specific creature removed without losing others");
        // Leaves a team screen open for the screenshot.
        mc.setScreen(new TeamScreen(form, mobs, "stage_guard,stage_guard", value -> mc.setScreen(form)));
    }
}
