/*
 * Opens or updates a client screen for a JSON payload according to its "section" field.
 */
package com.prilefen.zianmobs.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.Minecraft;

public final class MobsScreens {
    /**
     * "personal_rewards" always opens a fresh rewards screen, reusing the parent of an open one so
     * closing does not return to the old copy. "companions" updates an open CompanionScreen in
     * place. Any other section first takes upgrade context from an open MobsScreen, then opens the
     * loot editor for "loot" or a MobsScreen.
     */
    public static void accept(String json) { JsonObject data = JsonParser.parseString(json).getAsJsonObject(); if (data.get("section").getAsString().equals("personal_rewards")) { Minecraft.getInstance().setScreen(new PersonalRewardsScreen(data, Minecraft.getInstance().screen instanceof PersonalRewardsScreen previous ? previous.parent() : Minecraft.getInstance().screen)); return; } if (data.get("section").getAsString().equals("companions")) { if (Minecraft.getInstance().screen instanceof CompanionScreen screen) screen.accept(data); else Minecraft.getInstance().setScreen(new CompanionScreen(data)); } else { if (Minecraft.getInstance().screen instanceof MobsScreen previous) data = previous.preserveUpgradeContext(data); Minecraft.getInstance().setScreen(data.get("section").getAsString().equals("loot") ? new LootEditorScreen(data) : new MobsScreen(data)); } }
}
