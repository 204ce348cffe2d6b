/*
 * Runs a smoke test of companion renaming against the live `Companions.current` instance and a
 * real server player, and returns how many checks passed. It deops the player so renames take the
 * ordinary-player path. It then checks token-based renaming, replay rejection, denial for a locked
 * owner, per-owner names, persistence to disk, applying the name on summon and in-place renames of
 * the active pet. On success it writes fixture snapshots and a pass marker. If that marker already
 * exists when `run` starts, the saved nickname is first checked to have survived a restart.
 */
package com.prilefen.zianmobs;

import com.google.gson.JsonObject;
import com.prilefen.zianmobs.core.AtomicJson;
import com.prilefen.zianmobs.core.CompanionLife;
import com.prilefen.zianmobs.core.CompanionNames;
import com.prilefen.zianmobs.permission.MobsPermissions;
import com.mojang.authlib.GameProfile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

final class CompanionRenameSmoke {
    /**
     * Any failed check throws `IllegalStateException` through `require`, so a returned count means
     * every check reached passed.
     */
    static int run(ServerPlayer player, Path root) throws Exception {
        Companions companions = Companions.current;
        String id = "kit";
        int checks = 0;
        // The marker is written only at the end of a successful run, and step 94 leaves the name
        // at "Luna ✨" for exactly this check.
        if (Files.exists(root.resolve("companion-rename-passed.json"))) {
            require(companions.nickname(player.getUUID(), id).equals("Luna ✨"), "nickname survives server restart");
            checks++;
        }
        companions.store(player.getUUID(), false);
        player.moveTo(72.5, 300.0, 72.5, 0.0F, 0.0F);
        companions.grant(player.getUUID(), id, Long.MAX_VALUE);
        // The `finally` block re-ops the player even when a check throws.
        player.server.getPlayerList().deop(player.getGameProfile());
        try {
            require(!MobsPermissions.allows(player, "admin"), "ordinary player remains non-admin");
            checks++;
            // These values are captured before the rename, so the equality checks afterwards prove
            // the rename changed only the nickname.
            Companions.Data before = companions.data;
            CompanionLife state = companions.life(player.getUUID(), id);
            Companions.PetConfig stats = companions.effective(player.getUUID(), id);
            // The snapshot carries a token and editable values; the action sends them back as a
            // JSON string with that token.
            JsonObject view = companions.snapshot(player, "companion_name", id, "");
            JsonObject values = view.getAsJsonObject("values");
            values.addProperty("name", "Luna ✨");
            UUID token = UUID.fromString(view.get("token").getAsString());
            companions.action(player, new MobsNetwork.PetAction(token, "save", values.toString()));
            require(companions.nickname(player.getUUID(), id).equals("Luna ✨")
                    && companions.data.equals(before)
                    && companions.life(player.getUUID(), id).equals(state)
                    && companions.effective(player.getUUID(), id).equals(stats),
                    "public rename preserves ownership upgrades health and timers");
            checks++;

            // This reuses the token already consumed by the first save, so the nickname must stay
            // unchanged.
            values.addProperty("name", "Replay");
            companions.action(player, new MobsNetwork.PetAction(token, "save", values.toString()));
            require(companions.nickname(player.getUUID(), id).equals("Luna ✨"),
                    "consumed rename token cannot replay");
            checks++;

            // A fake player is used as a second owner; it is revoked first so `rename` is expected
            // to throw `IllegalArgumentException`.
            FakePlayer other = FakePlayerFactory.get(player.serverLevel(), new GameProfile(
                    UUID.fromString("00000000-0000-0000-0000-000000000626"), "RenameOther"));
            companions.revoke(other.getUUID(), id);
            boolean denied = false;
            try { companions.rename(other, id, "Steal"); } catch (IllegalArgumentException expected) { denied = true; }
            require(denied && companions.nickname(player.getUUID(), id).equals("Luna ✨"),
                    "locked companion cannot be renamed");
            checks++;
            companions.grant(other.getUUID(), id, Long.MAX_VALUE);
            companions.rename(other, id, "Sol");
            require(companions.nickname(player.getUUID(), id).equals("Luna ✨")
                    && companions.nickname(other.getUUID(), id).equals("Sol"),
                    "each owner has independent name");
            checks++;

            // This reads the names file straight from disk, so the check covers stored data and
            // not only memory.
            CompanionNames disk = AtomicJson.read(root.resolve("data/zianmobs/companion-names.json"),
                    CompanionNames.class, null);
            require(disk.name(player.getUUID(), id).equals("Luna ✨")
                    && disk.name(other.getUUID(), id).equals("Sol"), "names persist separately");
            checks++;

            companions.summon(player, id);
            CompanionEntity pet = companions.activeEntity(player.getUUID());
            require(pet != null && pet.getCustomName().getString().equals("Luna ✨"),
                    "summon applies saved name");
            checks++;
            // Health and UUID are recorded so the next check can show the rename updated this same
            // entity without healing it.
            pet.setHealth(4.0F);
            UUID entity = pet.getUUID();
            companions.rename(player, id, "Estrella");
            require(entity.equals(pet.getUUID()) && pet.getHealth() == 4.0F
                    && pet.getCustomName().getString().equals("Estrella"),
                    "active rename does not heal or replace pet");
            checks++;
            // An empty name clears the custom name, and the display name falls back to the content
            // default.
            companions.rename(player, id, "");
            require(pet.getCustomName() == null && companions.displayName(player.getUUID(), id)
                    .equals(CompanionContent.name(id)), "reset restores original display name");
            checks++;
            companions.rename(player, id, "Luna ✨");

            // The first snapshot is taken while the pet is summoned; the second is taken after it
            // is stored.
            Path fixtures = root.resolve("build-stage-fixtures");
            Files.createDirectories(fixtures);
            Files.writeString(fixtures.resolve("companions-named.json"),
                    companions.snapshot(player, "companions", id, "").toString());
            companions.store(player.getUUID(), false);
            Files.writeString(fixtures.resolve("companion-name.json"),
                    companions.snapshot(player, "companion_name", id, "").toString());

            // This re-reads the companion data file to confirm schema 4 and that the on-disk
            // grants match memory.
            Companions.Data saved = Companions.readData(companions.file);
            require(saved.schema() == 4 && saved.owners().get(player.getUUID()).grants()
                    .equals(companions.owner(player.getUUID()).grants()),
                    "existing companion schema and grants remain valid");
            checks++;
            // The marker is written last, so its presence means every check passed.
            AtomicJson.write(root.resolve("companion-rename-passed.json"),
                    Map.of("status", "PASS", "checks", checks, "version", "0.3.2"));
            return checks;
        } finally {
            player.server.getPlayerList().op(player.getGameProfile());
        }
    }

    private static void require(boolean ok, String message) {
        if (!ok) throw new IllegalStateException(message);
    }
}
