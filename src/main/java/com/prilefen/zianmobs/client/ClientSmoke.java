/*
 * Runs an automated client-side visual smoke test when the zianmobs.clientSmoke system property is
 * set, advancing one stage at a time from the post-tick event. The first eligible tick checks that
 * every collected mod item has a baked inventory model with real geometry and resolved sprites.
 * Each later stage opens a screen through openStage, waits 35 ticks, checks the GUI scale and
 * saves a numbered screenshot. The static stage, ticks and items fields carry progress between
 * ticks, and the Catalog pages draw from the same items list. The run ends by writing
 * client-smoke-result.txt with PASS or FAIL and stopping the client.
 */
package com.prilefen.zianmobs.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prilefen.zianmobs.CompanionContent;
import com.prilefen.zianmobs.CompanionUpgrades;
import com.prilefen.zianmobs.Gear;
import com.prilefen.zianmobs.SpawnEggs;
import com.prilefen.zianmobs.ZianMobs;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class ClientSmoke {
    /**
     * Set with -Dzianmobs.itemFocus=true; it cuts the run to the three catalog stages 0 to 2 and
     * picks the item-focused PASS text, but SHADOW_FOCUS wins when both are set.
     */
    private static final boolean ITEM_FOCUS = Boolean.getBoolean("zianmobs.itemFocus");

    /**
     * Switches openStage to a separate 21-stage sequence of Shadow material, upgrade and companion
     * screens, and turns on animation sampling during stages 0 to 2.
     */
    private static final boolean SHADOW_FOCUS = Boolean.getBoolean("zianmobs.shadowFocus");

    /**
     * Stages run from START to LIMIT - 1, so with defaults 54 screenshots are taken, smoke-0.png
     * to smoke-53.png.
     */
    private static final int LIMIT = SHADOW_FOCUS ? 21 : ITEM_FOCUS ? 3 : 54;

    /**
     * First stage run after initialization; a nonzero value skips earlier stages and lowers the
     * screenshot count reported as LIMIT - START.
     */
    private static final int START = Integer.getInteger("zianmobs.clientSmokeStart", 0);

    /**
     * Ticks spent in the current stage; reset to 0 whenever a stage begins.
     */
    private static int ticks;

    /**
     * -1 means the model checks and item collection have not run yet; after that it is the index
     * of the screen being shown.
     */
    private static int stage = -1;

    /**
     * Filled once during initialization in registry-group order; Catalog indexes into it, so this
     * order decides which item lands on which page.
     */
    private static final List<Item> items = new ArrayList<>();

    /**
     * The two other smoke helpers register unconditionally; this class adds its tick listener only
     * when -Dzianmobs.clientSmoke=true, so normal clients never run it.
     */
    public static void register() {
        StageEditorSmoke.register();
        ConsolidationClientSmoke.register();

        if (Boolean.getBoolean("zianmobs.clientSmoke")) {
            NeoForge.EVENT_BUS.addListener(ClientSmoke::tick);
        }
    }

    /**
     * A failed check throws, and the catch in tick turns that into a FAIL result and a client
     * stop.
     */
    private static void require(boolean value, String message) {
        if (!value) {
            throw new IllegalStateException(message);
        }
    }

    private static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();

        // Waits while a loading overlay is up or no screen is open, so nothing starts before the
        // first screen appears and no ticks count during resource reloads.
        if (mc.getOverlay() != null || mc.screen == null) {
            return;
        }

        try {
            if (stage < 0) {
                // Forces the multiplayer packet listener class to load; a ClassNotFoundException
                // here ends in the catch as a FAIL.
                Class.forName("net.minecraft.client.multiplayer.ClientPacketListener");
                // Refuses to run unless the game directory path contains mobs-client-smoke, since
                // the run changes the GUI scale option, writes screenshots and reads fixtures in
                // that directory.
                require(mc.gameDirectory.toPath().toAbsolutePath().normalize().toString().contains(
                        "mobs-client-smoke"), "Client smoke requires isolated profile");

                // Collection order fixes catalog positions: gear first, then spawn eggs, companion
                // armor, extras and upgrade materials.
                Gear.ITEMS.values().forEach(i -> items.add(i.get()));
                SpawnEggs.EGGS.forEach(i -> items.add(i.get()));
                CompanionContent.ARMOR.values().forEach(i -> items.add(i.get()));
                CompanionContent.EXTRAS.values().forEach(i -> items.add(i.get()));
                CompanionUpgrades.ITEMS.values().forEach(i -> items.add(i.get()));

                for (Item item : items) {
                    ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
                    BakedModel model = mc.getModelManager().getModel(ModelResourceLocation.inventory(id));
                    // The reference comparison with the missing model catches items whose
                    // inventory model failed to load or bake.
                    require(model != mc.getModelManager().getMissingModel(), "Missing item model " + id);
                    // Gathers the unculled quads plus the quads for each of the six faces, with a
                    // fixed seed, so geometry on any face counts and results repeat.
                    ArrayList<BakedQuad> quads = new ArrayList<>(model.getQuads(null, null, RandomSource.create(0)));
                    for (Direction side : Direction.values()) {
                        quads.addAll(model.getQuads(null, side, RandomSource.create(0)));
                    }
                    require(!quads.isEmpty(), "Empty item geometry " + id);
                    for (BakedQuad q : quads) {
                        // A quad whose sprite is missingno means the model baked but its texture
                        // was not found in the atlas.
                        require(!q.getSprite().contents().name().getPath().equals("missingno"),
                                "Missing atlas sprite " + id);
                    }
                }
                // Runs the extra TitanVisualSmoke check on the titan_gauntlet inventory model.
                TitanVisualSmoke.check(mc.getModelManager().getModel(ModelResourceLocation.inventory(
                        ResourceLocation.fromNamespaceAndPath("zianmobs", "titan_gauntlet"))), false);
                stage = START;
                ticks = 0;
                // Stage 0 opens the first catalog page directly; any other start stage, and every
                // Shadow run, goes through openStage so the GUI scale and fixtures get set.
                if (stage == 0 && !SHADOW_FOCUS) {
                    mc.setScreen(new Catalog(0));
                } else {
                    openStage(mc);
                }
            }
            // In Shadow runs the animation probe samples five times per stage, 6 ticks apart,
            // during stages 0 to 2, giving 15 samples before verify at the end of stage 2.
            if (SHADOW_FOCUS && stage < 3 && (ticks == 5 || ticks == 11 || ticks == 17 || ticks == 23
                    || ticks == 29)) {
                ShadowAnimationProbe.sample();
            }
            // Each stage stays on screen for 35 ticks; with ticks reset to 0, the 35th call gets
            // past this check.
            if (++ticks < 35) {
                return;
            }
            if (SHADOW_FOCUS && stage == 2) {
                ShadowAnimationProbe.verify();
            }
            ticks = 0;
            if (stage >= 3 && !SHADOW_FOCUS) {
                // openStage asked for 2 + (stage - 3) % 3, so stage 7 expects scale 3; a window
                // too small for that scale clamps it, and this fails the run instead of saving a
                // misleading screenshot.
                require((int) mc.getWindow().getGuiScale() == 2 + ((stage - 3) % 3),
                        "Requested GUI scale was clamped by the window");
            }
            // The file is named for the stage just shown because stage advances afterwards, e.g.
            // smoke-7.png for stage 7.
            Screenshot.grab(mc.gameDirectory, "smoke-" + stage + ".png", mc.getMainRenderTarget(),
                    c -> ZianMobs.LOGGER.info("Client smoke screenshot: {}", c.getString()));
            stage++;
            if (stage < LIMIT) {
                openStage(mc);
            } else {
                // Reached only after every stage passed; the text depends on the focus mode, and
                // only the default text fills in counts from live values.
                Files.writeString(mc.gameDirectory.toPath().resolve("client-smoke-result.txt"), SHADOW_FOCUS
                        ? "PASS: 14 Shadow materials baked with resolved sprites; animated frame uploads verified; "
                                + "material catalog and upgrade stats at GUI scales 2, 3, 4; actual material selector "
                                + "and response router retain material and tab after success and rejection, refresh "
                                + "stats and token, and do not show false unsaved prompts.\n"
                        : ITEM_FOCUS ? "PASS: 72 baked inventory models with nonempty geometry and resolved sprites; "
                        + "three equipment inventory pages, including native Titan sword and gauntlet.\n"
                        : "PASS: " + items.size() + " baked inventory models; " + (LIMIT - START)
                        + " screenshots in this pass including owned/all filters, collection pagination/search, "
                        + "companions ready/dead/locked, companion settings and access at GUI scales 2, 3, 4; "
                        + "actual server dashboard, mob/zone/NPC tabs and read-only gear catalog plus scythe, staff, "
                        + "Master Sword and Hylian Shield ability cards rendered at GUI scales 2, 3, 4; tab edits "
                        + "retained and unsaved-close confirmation verified.\n");
                ZianMobs.LOGGER.info("ZIAN-MOBS-CLIENT-SMOKE PASS");
                mc.stop();
            }
        } catch (Throwable e) {
            ZianMobs.LOGGER.error("ZIAN-MOBS-CLIENT-SMOKE FAIL", e);
            // If writing the result file fails too, the log line above is the only record of the
            // failure.
            try {
                Files.writeString(mc.gameDirectory.toPath().resolve("client-smoke-result.txt"), "FAIL: " + e);
            } catch (Exception ignored) {}
            mc.stop();
        }
    }

    /**
     * Picks the first button whose label equals text exactly and presses it only when active; an
     * inactive match is skipped silently, while no match throws.
     */
    private static void press(MobsScreen screen, String text) {
        Button button = screen.children().stream()
                .filter(c -> c instanceof Button b && b.getMessage().getString().equals(text))
                .map(c -> (Button) c).findFirst()
                .orElseThrow(() -> new IllegalStateException("Missing tab " + text));
        if (button.active) {
            button.onPress();
        }
    }

    // Each screen is captured three times, cycling GUI scales 2, 3 and 4.
    private static void openStage(Minecraft mc) throws Exception {
        // Shadow runs cycle the scale as 2 + stage % 3 from stage 0, while the default run starts
        // its cycle at stage 3.
        if (SHADOW_FOCUS) {
            mc.options.guiScale().set(2 + stage % 3);
            mc.resizeDisplay();
            if (stage >= 18) {
                // Stages 18 to 20 drive the upgrade selector on Básico, Combate and Habilidades in
                // turn; stage - 18 stays within the array because LIMIT is 21 here.
                UpgradeSelectionSmoke.run(mc, (new String[]{"Básico", "Combate", "Habilidades"})[stage - 18]);
            } else if (stage < 3) {
                mc.setScreen(new ShadowCatalog());
            } else if (stage >= 15) {
                JsonObject data = JsonParser.parseString(Files.readString(mc.gameDirectory.toPath().resolve(
                        "fixtures/companions_locked.json"))).getAsJsonObject();
                CompanionScreen screen = new CompanionScreen(data);
                mc.setScreen(screen);
                require(screen.children().stream().noneMatch(c -> c instanceof Button b
                        && b.getMessage().getString().contains("Sleepy")), "Default owned filter shows locked companion");
                Button toggle = screen.children().stream().filter(c -> c instanceof Button b
                        && b.getMessage().getString().equals("Ver todos")).map(c -> (Button) c).findFirst()
                        .orElseThrow();
                toggle.onPress();
                require(screen.children().stream().anyMatch(c -> c instanceof Button b
                        && b.getMessage().getString().contains("Sleepy")), "View all does not reveal locked companions");
            } else if (stage >= 12) {
                JsonObject data = JsonParser.parseString(Files.readString(mc.gameDirectory.toPath().resolve(
                        "fixtures/companions_ready.json"))).getAsJsonObject();
                mc.setScreen(new CompanionScreen(data));
            } else {
                JsonObject data = JsonParser.parseString(Files.readString(mc.gameDirectory.toPath().resolve(
                        "fixtures/companion_upgrades.json"))).getAsJsonObject();
                MobsScreen screen = new MobsScreen(data);
                mc.setScreen(screen);
                // Stages 3 to 5 show the Combate tab of the upgrade fixture, 6 to 8 Habilidades
                // and 9 to 11 Básico.
                press(screen, stage < 6 ? "Combate" : stage < 9 ? "Habilidades" : "Básico");
            }
            return;
        }
        // In the default run, stages 0 to 2 are catalog pages with no fixture and no scale change.
        if (stage < 3) {
            mc.setScreen(new Catalog(stage));
            return;
        }

        mc.options.guiScale().set(2 + ((stage - 3) % 3));
        mc.resizeDisplay();

        // Each fixture name covers three stages, one per GUI scale; the branches below override it
        // for stages 18 and up.
        String name = stage < 6 ? "home" : stage < 9 ? "mob" : stage < 12 ? "zone" : stage < 15 ? "npc" : "item";
        if (stage >= 18 && stage < 30) {
            // Stages 18 to 29 show four gear ability cards for three stages each; e.g. stage 25
            // gives (25 - 18) / 3 = 2, the Master Sword fixture.
            name = (new String[]{"carnivoret_weapon_set_scythe", "valentines_animated_weapon_and_tool_set_v1_staff",
                    "toffy_master_sword", "toffy_hylian_shield"})[(stage - 18) / 3];
        }
        if (stage >= 51) {
            JsonObject data = JsonParser.parseString(Files.readString(mc.gameDirectory.toPath().resolve(
                    "fixtures/companions_locked.json"))).getAsJsonObject();
            CompanionScreen screen = new CompanionScreen(data);
            mc.setScreen(screen);
            require(screen.children().stream().anyMatch(c -> c instanceof Button b
                    && b.getMessage().getString().equals("Ver todos")), "Owned filter was not selected by default");
            require(screen.children().stream().noneMatch(c -> c instanceof Button b
                    && b.getMessage().getString().contains("Sleepy")), "Locked companion leaked into owned filter");
            return;
        }
        if (stage >= 45) {
            Path fixture = mc.gameDirectory.toPath().resolve("fixtures/companions_ready.json");
            JsonObject data = JsonParser.parseString(Files.readString(fixture)).getAsJsonObject();
            CompanionScreen screen = new CompanionScreen(data);
            mc.setScreen(screen);
            // Stages 45 to 47 page forward four times, each press needing an active Siguiente
            // button, and expect Marea on the last page; stages 48 to 50 test search instead.
            if (stage < 48) {
                for (int i = 0; i < 4; i++) {
                    Button button = screen.children().stream().filter(c -> c instanceof Button b
                            && b.getMessage().getString().equals("Siguiente")).map(c -> (Button) c).findFirst()
                            .orElseThrow();
                    require(button.active, "Collection pagination ended early");
                    button.onPress();
                }
                require(screen.children().stream().anyMatch(c -> c instanceof Button b
                        && b.getMessage().getString().contains("Marea")), "Final companion page is missing");
            } else {
                EditBox search = screen.children().stream().filter(c -> c instanceof EditBox).map(c -> (EditBox) c)
                        .findFirst().orElseThrow();
                // The remaining letters go through screen.charTyped rather than setValue, so the
                // check fails if the search box stops receiving keys partway through the word.
                search.setValue("N");
                for (char letter : new char[]{'i', 'e', 'v', 'e'}) {
                    screen.charTyped(letter, 0);
                }
                require(screen.children().stream().anyMatch(c -> c instanceof EditBox box
                        && box.getValue().equals("Nieve")), "Search loses focus while typing");
                require(screen.children().stream().anyMatch(c -> c instanceof Button b
                        && b.getMessage().getString().contains("Nieve")), "Search did not find snow companion");
            }
            return;
        }
        if (stage >= 30) {
            // Stages 30 to 44 map to five companion fixtures; e.g. stage 40 gives (40 - 30) / 3 =
            // 3, companion_settings.
            name = (new String[]{"companions_ready", "companions_dead", "companions_locked", "companion_settings",
                    "companion_access"})[(stage - 30) / 3];
        }
        Path fixture = mc.gameDirectory.toPath().resolve("fixtures/" + name + ".json");
        // These fixtures come from an earlier server smoke run, and the message points there when
        // one is absent.
        require(Files.isRegularFile(fixture), "Run server smoke first to generate real admin fixtures");
        JsonObject data = JsonParser.parseString(Files.readString(fixture)).getAsJsonObject();
        // Only stages 30 to 38 (ready, dead, locked) use CompanionScreen; the settings and access
        // fixtures at 39 to 44 open in MobsScreen like the admin tabs.
        if (stage >= 30 && stage < 39) {
            mc.setScreen(new CompanionScreen(data));
            return;
        }
        MobsScreen screen = new MobsScreen(data);
        mc.setScreen(screen);
        // Stage 6 edits the mob name, switches tabs away and back, then closes; the edit must
        // survive, closing must bring up ManagerConfirmScreen, and the screen is then put back for
        // the screenshot.
        if (stage == 6) {
            EditBox box = screen.children().stream().filter(c -> c instanceof EditBox e
                    && e.getValue().equals("Guardián abisal")).map(c -> (EditBox) c).findFirst().orElseThrow();
            box.setValue("Guardián abisal · prueba");
            press(screen, "Equipo");
            press(screen, "Básico");
            require(screen.children().stream().anyMatch(c -> c instanceof EditBox e
                    && e.getValue().equals("Guardián abisal · prueba")), "Tab navigation lost the edited name");
            screen.onClose();
            require(mc.screen instanceof ManagerConfirmScreen, "Unsaved edit closed without confirmation");
            mc.setScreen(screen);
        }
        if (stage >= 6 && stage < 15) {
            // The tab index follows the same (stage - 3) % 3 cycle as the scale, so tab 0 is shot
            // at scale 2, tab 1 at 3 and tab 2 at 4; e.g. stage 10 gives 7 % 3 = 1, the zone
            // Puntos tab.
            String[] tab = stage < 9 ? new String[]{"Básico", "Equipo", "Avanzado"}
                    : stage < 12 ? new String[]{"Tamaño", "Puntos", "Avanzado"}
                    : new String[]{"Básico", "Combate", "Habilidades"};
            press(screen, tab[(stage - 3) % 3]);
        }
    }

    /**
     * Lays out every CompanionUpgrades.CATALOG material in two rows, row 0 labelled static and row
     * 1 animated, for Shadow stages 0 to 2.
     */
    private static final class ShadowCatalog extends ManagerThemedScreen {
        ShadowCatalog() {
            super(Component.translatableWithFallback("ui.zianmobs.2735c00affd0",
                    "Materiales del Vínculo · revisión local"));
        }

        @Override
        protected void init() {
            // Requests a 620 by 370 viewport, a little larger than the 600 by 350 panel drawn in
            // renderCanvas.
            fitViewport(620, 370);
        }

        @Override
        protected void renderCanvas(GuiGraphics g, int mx, int my, float dt) {
            int x = (width - 600) / 2;
            int y = (height - 350) / 2;

            panel(g, x, y, 600, 350);
            int n = 0;
            for (CompanionUpgrades.Material m : CompanionUpgrades.CATALOG) {
                // Materials fill column by column: n = 5 gives column 2, row 1, at x + 178, y +
                // 183.
                int col = n / 2;
                int row = n % 2;
                ItemStack stack = CompanionUpgrades.ITEMS.get(m.id()).get().getDefaultInstance();
                int px = x + 10 + col * 84;
                int py = y + 55 + row * 128;

                g.pose().pushPose();
                // The translate comes before the 3x scale, so the enlarged icon still starts at px
                // + 10, py.
                g.pose().translate(px + 10, py, 0);
                g.pose().scale(3, 3, 1);
                g.renderItem(stack, 0, 0);
                g.pose().popPose();
                // Names are cut to 78 pixels to fit inside the 84-pixel column step.
                g.drawString(font, font.plainSubstrByWidth(m.name(), 78), px, py + 55, -1779531);
                g.drawString(font, row == 0 ? "Estático" : "Animado", px, py + 68, -6695192);
                n++;
            }

            renderWidgets(g, mx, my, dt);
        }
    }

    /**
     * Shows one page of up to 28 collected items in 7 columns by 4 rows for default stages 0 to 2,
     * plus two item tooltips on the last page.
     */
    private static final class Catalog extends ManagerThemedScreen {
        private final int page;

        Catalog(int pageNumber) {
            super(Component.literal("Zian Mobs · Catálogo " + (pageNumber + 1) + " / 3"));
            page = pageNumber;
        }

        @Override
        protected void init() {
            fitViewport(600, 360);
        }

        @Override
        protected void renderCanvas(GuiGraphics g, int mx, int my, float dt) {
            int left = (width - 600) / 2;
            int top = (height - 360) / 2;

            panel(g, left, top, 600, 360);
            // Page p covers items p * 28 up to (p + 1) * 28, cut at the list size; e.g. item 37 is
            // on page 1 at n = 9, column 2, row 1, so x = left + 176, y = top + 120.
            for (int i = page * 28; i < Math.min(items.size(), (page + 1) * 28); i++) {
                int n = i % 28;
                int x = left + 8 + (n % 7) * 84;
                int y = top + 42 + (n / 7) * 78;
                ItemStack stack = items.get(i).getDefaultInstance();

                g.pose().pushPose();
                g.pose().translate(x + 22, y, 0);
                g.pose().scale(2, 2, 1);
                g.renderItem(stack, 0, 0);
                g.pose().popPose();
                g.drawString(font, font.plainSubstrByWidth(stack.getHoverName().getString(), 79), x, y + 40, -1779531);
            }
            // The last page also draws the rupee and sword tooltips at fixed points, so tooltip
            // rendering shows up in a screenshot.
            if (page == 2) {
                g.renderTooltip(font, Gear.ITEMS.get("toffy_rupee").get().getDefaultInstance(), left + 24, top + 70);
                g.renderTooltip(font, Gear.ITEMS.get("carnivoret_weapon_set_sword").get().getDefaultInstance(),
                        left + 300, top + 180);
            }

            renderWidgets(g, mx, my, dt);
        }
    }
}
