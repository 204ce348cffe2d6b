/*
 * Checks the companion vitality defaults and the migration from schema 3 to schema 4, throwing
 * IllegalStateException at the first failed expectation. It builds a schema-3 file from the live
 * data with max health and armor divided by 1.5, customizes one companion and removes fields from
 * another. It writes the file beside the service file and reads it back through
 * Companions.readData. The migration must scale by 1.5 exactly once, keep owners and wait times,
 * write a byte-exact backup and not run again on reload.
 */
package com.prilefen.zianmobs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.prilefen.zianmobs.core.AtomicJson;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

final class CompanionVitalitySmoke {
    static void check(boolean ok, String message) {
        if (!ok) {
            throw new IllegalStateException(message);
        }
    }

    static void run(Companions service) throws Exception {
        Companions.Data defaults = Companions.defaults();
        // Fresh defaults are kit 45, ghost 24 and all others 36 max health, with armor 6 and
        // attack damage 4 for every companion.
        for (String id : CompanionContent.IDS) {
            Companions.PetConfig c = defaults.settings().get(id);
            check(c.maxHealth() == (id.equals("kit") ? 45 : id.equals("ghost") ? 24 : 36)
                    && c.armor() == 6.0 && c.attackDamage() == 4.0,
                    "Fresh vitality baseline: " + id);
        }

        Gson gson = new Gson();
        JsonObject old = gson.toJsonTree(service.data).getAsJsonObject();
        old.addProperty("schema", 3);
        for (var entry : old.getAsJsonObject("settings").entrySet()) {
            JsonObject row = entry.getValue().getAsJsonObject();
            row.addProperty("maxHealth", row.get("maxHealth").getAsDouble() / 1.5);
            row.addProperty("armor", row.get("armor").getAsDouble() / 1.5);
        }
        // Custom values 40 and 8 are expected to become 60 and 12, while damage 7 is kept as is.
        JsonObject custom = old.getAsJsonObject("settings").getAsJsonObject("kit");
        custom.addProperty("maxHealth", 40);
        custom.addProperty("armor", 8);
        custom.addProperty("attackDamage", 7);
        // With its fields missing, ghost should fall back to the fresh 24 and 6, not a scaled
        // value.
        JsonObject missing = old.getAsJsonObject("settings").getAsJsonObject("ghost");
        missing.remove("maxHealth");
        missing.remove("armor");
        Path path = service.file.resolveSibling("vitality-migration-smoke.json");
        AtomicJson.write(path, old);
        // The bytes are read before migration so the backup can be compared exactly.
        byte[] original = Files.readAllBytes(path);

        Companions.Data upgraded = Companions.readData(path);
        check(upgraded.schema() == 4, "Vitality schema");
        check(upgraded.owners().equals(service.data.owners()),
                "Vitality migration changed grants, levels or deadlines");
        check(upgraded.settings().get("kit").maxHealth() == 60.0
                && upgraded.settings().get("kit").armor() == 12.0
                && upgraded.settings().get("kit").attackDamage() == 7.0,
                "Customized baseline not preserved and increased once");
        check(upgraded.settings().get("ghost").maxHealth() == 24.0
                && upgraded.settings().get("ghost").armor() == 6.0,
                "Missing legacy settings doubled boost");
        for (String id : CompanionContent.IDS) {
            Companions.PetConfig before = service.config(id);
            Companions.PetConfig after = upgraded.settings().get(id);
            check(after.attackCooldown() == before.attackCooldown()
                    && after.supportDuration() == before.supportDuration()
                    && after.supportCooldown() == before.supportCooldown()
                    && after.reviveSeconds() == before.reviveSeconds(),
                    "Vitality changed waits: " + id);
            // Only kit's damage was customized, so it is the one companion skipped here.
            if (!id.equals("kit")) {
                check(after.attackDamage() == before.attackDamage(),
                        "Vitality changed damage: " + id);
            }
        }
        Path backup = path.resolveSibling(path.getFileName() + ".before-companion-vitality.json");
        check(Arrays.equals(original, Files.readAllBytes(backup)),
                "Vitality backup not byte exact");
        // Writing the result and reading it again must give an equal object, so the 1.5 factor is
        // applied only once.
        AtomicJson.write(path, upgraded);
        check(Companions.readData(path).equals(upgraded), "Vitality boost repeated on reload");
    }
}
