// Stand-in for the Zian Manager mod's runtime (com.prilefen.zianmanager.ManagerRuntime): only the three members the
// Mobs import calls. The Manager's data lives in the running world's data/zianmanager/ folder: combat.json holds its
// combat export (schema, mobs, loot, zones) and encounters.json its legacy encounters ({"runs": {zone: {"phase": …}}}).
package com.prilefen.zianmanager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class ManagerRuntime {
    private final Path root;

    private ManagerRuntime(Path root) { this.root = root; }

    /** The Manager of the running server's world. */
    public static ManagerRuntime get() { return new ManagerRuntime(ServerLifecycleHooks.getCurrentServer().getWorldPath(LevelResource.ROOT).resolve("data/zianmanager")); }

    /** True while a legacy encounter is still running (ACTIVE or WAITING). */
    public boolean legacyCombatBusy() throws IOException {
        var runs = read("encounters.json", "{\"runs\":{}}").getAsJsonObject("runs");
        for (var run : runs.entrySet()) { var phase = run.getValue().getAsJsonObject().get("phase").getAsString(); if (phase.equals("ACTIVE") || phase.equals("WAITING")) return true; }
        return false;
    }

    /** The combat definitions as stored; an empty export when the Manager has none. */
    public JsonObject exportCombat() throws IOException { return read("combat.json", "{\"schema\":2,\"mobs\":{},\"loot\":{},\"zones\":{}}"); }

    private JsonObject read(String name, String empty) throws IOException {
        var file = root.resolve(name);
        return JsonParser.parseString(Files.isRegularFile(file) ? Files.readString(file) : empty).getAsJsonObject();
    }
}
