/*
 * Drives an upgrade form through its client screens and throws on the first broken expectation. It
 * reads two JSON fixtures from the game directory's "fixtures" folder, opens a MobsScreen on the
 * first, picks a material through the ChoiceScreen selector and switches to the requested tab. It
 * then checks that preserveUpgradeContext keeps the chosen material and tab on a server response
 * while taking the response's health and token. Next it routes that response through
 * MobsScreens.accept, plain and with a notice, and checks that the reopened form keeps the choice
 * and that closing raises no unsaved-changes prompt. A final check confirms that a response for
 * another id keeps its own material.
 */
package com.prilefen.zianmobs.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;

final class UpgradeSelectionSmoke {
    /**
     * Throwing IllegalStateException with the given message stops the run at the first failed
     * expectation.
     */
    static void check(boolean value, String message) { if (!value) throw new IllegalStateException(message); }

    static Button button(Screen screen, java.util.function.Predicate<String> label) {
        // Matches on the rendered label text of each Button child and returns the first hit;
        // orElseThrow makes a missing button fail the run with NoSuchElementException.
        return screen.children().stream().filter(c -> c instanceof Button b && label.test(b.getMessage().getString())).map(c -> (Button)c).findFirst().orElseThrow();
    }

    static void run(Minecraft mc, String tab) throws Exception {
        java.nio.file.Path path = mc.gameDirectory.toPath().resolve("fixtures");
        var before = JsonParser.parseString(java.nio.file.Files.readString(path.resolve("companion_upgrades.json"))).getAsJsonObject();
        var response = JsonParser.parseString(java.nio.file.Files.readString(path.resolve("upgrade_response.json"))).getAsJsonObject();
        MobsScreen screen = new MobsScreen(before);
        mc.setScreen(screen);
        button(screen, s -> s.startsWith("Diamante del V\u00ednculo")).onPress();
        check(mc.screen instanceof ChoiceScreen, "Material selector did not open");
        // The first EditBox in the selector is its search field; setting "Huevo" filters the
        // entries so the next lookup can find the wanted one.
        EditBox search = mc.screen.children().stream().filter(c -> c instanceof EditBox).map(c -> (EditBox)c).findFirst().orElseThrow();
        search.setValue("Huevo");
        button(mc.screen, s -> s.startsWith("Huevo") && s.contains("Despierto")).onPress();
        // Compared by identity: the selector must hand control back to the same form instance, not
        // a rebuilt one.
        check(mc.screen == screen, "Selector lost parent form");
        button(screen, s -> s.equals(tab)).onPress();

        // The material id the checks below expect the picked "Huevo … Despierto" entry to have
        // stored.
        String material = "shadow_infested_egg_1a";
        // A copy is passed so nothing preserveUpgradeContext does to its argument can alter
        // response, which the following checks use as the reference.
        JsonObject carried = screen.preserveUpgradeContext(response.deepCopy());
        check(carried.getAsJsonObject("values").get("material").getAsString().equals(material), "Chosen material reset before response");
        check(carried.get("selectedGroup").getAsString().equals(tab), "Chosen tab reset");
        check(carried.getAsJsonObject("values").get("health").equals(response.getAsJsonObject("values").get("health")), "Preserved context replaced refreshed server statistics");
        check(carried.get("token").equals(response.get("token")), "Old token was retained");

        MobsScreens.accept(response.toString());
        check(mc.screen instanceof MobsScreen, "Response did not reopen upgrade form");
        screen = (MobsScreen)mc.screen;
        JsonObject state = screen.preserveUpgradeContext(response.deepCopy());
        check(state.getAsJsonObject("values").get("material").getAsString().equals(material), "Response router reset material");
        // The check treats an inactive button as the currently selected tab.
        check(!button(screen, s -> s.equals(tab)).active, "Response router reset selected tab");

        // A notice on the response stands for a rejected upgrade; the form must still keep the
        // chosen material.
        response.addProperty("notice", "Esta mejora ya alcanz\u00f3 el m\u00e1ximo");
        MobsScreens.accept(response.toString());
        screen = (MobsScreen)mc.screen;
        check(screen.preserveUpgradeContext(response.deepCopy()).getAsJsonObject("values").get("material")
                .getAsString().equals(material), "Rejected upgrade reset material");

        screen.onClose();
        check(!(mc.screen instanceof ManagerConfirmScreen),
                "Material selection incorrectly reported unsaved changes");
        // The form is reopened because the last check runs against it after onClose.
        mc.setScreen(screen);

        JsonObject other = response.deepCopy();
        other.addProperty("id", "kit");
        other.getAsJsonObject("values").addProperty("material", "shadow_dark_geode_0a");
        check(screen.preserveUpgradeContext(other).getAsJsonObject("values").get("material")
                .getAsString().equals("shadow_dark_geode_0a"), "Material leaked into another companion form");
    }
}
