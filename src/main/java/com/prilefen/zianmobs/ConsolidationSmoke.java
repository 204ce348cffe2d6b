/*
 * Runs a one-shot in-game test of the combat transfer from the manager mod into this mod, driven
 * by server ticks. It runs only when the environment flag is set, the world path contains
 * "consolidation-smoke" and the server binds 127.0.0.1. After a short warm-up it reaches the
 * manager mod by reflection and this mod through Zones, ManagerCombatBridge and SafeZoneSpawn,
 * asserting each step with check, which collects passing labels in order. A first run seeds and
 * imports definitions, probes spawn safety and staged growth. A run on a world that already holds
 * the receipt instead verifies what survived the restart. Both then test vault cooldowns and
 * manager menus, write a receipt or failure file, and halt the server.
 */
package com.prilefen.zianmobs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.prilefen.zianmobs.core.AtomicJson;
import com.prilefen.zianmobs.core.CenteredZone;
import com.prilefen.zianmobs.core.Definitions;
import com.prilefen.zianmobs.core.EncounterLedger;
import com.prilefen.zianmobs.core.ZonePopulation;
import com.mojang.authlib.GameProfile;

import io.netty.channel.embedded.EmbeddedChannel;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

final class ConsolidationSmoke {
    private final Zones zones;
    /**
     * Counts ticks on which both gates passed; the count starts only once the world and address
     * checks succeed.
     */
    private int ticks;
    /**
     * Set just before the test body runs, so a thrown failure or the halt never starts a second
     * attempt.
     */
    private boolean done;
    private final List<String> passed = new ArrayList<>();

    /**
     * The listener is registered only when the variable is exactly "true"; otherwise the object
     * does nothing.
     */
    ConsolidationSmoke(Zones zones) {
        this.zones = zones;
        if ("true".equals(System.getenv("ZIAN_CONSOLIDATION_SMOKE")))
            NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post e) -> tick(e.getServer()));
    }

    /**
     * A failed check throws with its label as the message, which the catch in tick logs and writes
     * out; passed therefore holds only labels that succeeded, in run order.
     */
    private void check(boolean ok, String label) {
        if (!ok) throw new IllegalStateException(label);
        passed.add(label);
    }

    /**
     * getMethod finds only public methods of the receiver's runtime class or its supertypes;
     * exceptions from the target arrive wrapped in InvocationTargetException.
     */
    private Object call(Object receiver, String name, Class<?>[] types, Object... args) throws Exception {
        return receiver.getClass().getMethod(name, types).invoke(receiver, args);
    }

    /**
     * Round-trips the value through JSON to rebuild it as the manager's nested Definitions type of
     * the same simple name, so the field names of both record types must line up.
     */
    private void put(Object store, String type, Object value) throws Exception {
        Object record = new Gson().fromJson(new Gson().toJson(value),
                Class.forName("com.prilefen.zianmanager.core.Definitions$" + type));
        call(store, "put", new Class[]{Object.class}, record);
    }

    private void tick(MinecraftServer server) {
        if (done) return;
        Path root = server.getWorldPath(LevelResource.ROOT);
        if (!root.toAbsolutePath().toString().contains("consolidation-smoke")
                || !server.getLocalIp().equals("127.0.0.1")) return;
        // Forces chunks 3 and 4 on both axes, which spans blocks 48 to 79 and covers the test
        // floor at 59..69 around the zone center 64.
        if (++ticks == 1)
            for (int x = 3; x <= 4; x++) for (int z = 3; z <= 4; z++)
                server.overworld().setChunkForced(x, z, true);
        // Ticks 1 to 39 return here, so the body runs once on the 40th passing tick.
        if (ticks < 40) return;
        done = true;
        try {
            if (!root.toAbsolutePath().toString().contains("consolidation-smoke")
                    || !server.getLocalIp().equals("127.0.0.1"))
                throw new IllegalStateException("Disposable localhost consolidation-smoke world required");
            ServerLevel world = server.overworld();
            // The manager classes are looked up by name; if that mod is absent, the resulting
            // exception is caught below and recorded as a failure.
            Object manager = Class.forName("com.prilefen.zianmanager.ManagerRuntime").getMethod("get").invoke(null);
            Object store = call(manager, "store", new Class[0]);
            Object vault = Class.forName("com.prilefen.zianmanager.VaultCooldownRuntime").getField("INSTANCE").get(null);
            Class<?> settingsType = Class.forName("com.prilefen.zianmanager.VaultCooldownRuntime$Settings");
            FakePlayer p = FakePlayerFactory.get(world, new GameProfile(
                    UUID.fromString("00000000-0000-0000-0000-000000000625"), "TransferAdmin"));
            // Gives the fake player's connection an in-memory Netty channel by setting the private
            // field directly.
            Field channel = Connection.class.getDeclaredField("channel");
            channel.setAccessible(true);
            channel.set(p.connection.getConnection(), new EmbeddedChannel());
            // The player starts without operator rights so the first saveFromUi call must be
            // refused.
            server.getPlayerList().deop(p.getGameProfile());
            // Yaw 0 faces positive Z, toward the vault later placed at 120,301,120.
            p.moveTo(120.5, 300, 116.5, 0, 0);
            boolean denied = false;
            try {
                call(vault, "saveFromUi", new Class[]{ServerPlayer.class, settingsType}, p,
                        settingsType.getConstructor(boolean.class, int.class, int.class).newInstance(true, 15, 45));
            } catch (InvocationTargetException error) {
                // Only an IllegalArgumentException cause counts as the expected refusal; any other
                // cause leaves denied false and fails the check.
                denied = error.getCause() instanceof IllegalArgumentException;
            }
            check(denied, "vault-gui-rejects-non-admin");
            server.getPlayerList().op(p.getGameProfile());

            Path receiptFile = root.resolve("consolidation-passed.json");
            // The receipt is written only after a passing run, so its presence means this launch
            // is a restart of an already tested world.
            boolean restart = Files.exists(receiptFile);
            if (restart) {
                check(ManagerCombatBridge.preview(zones).done(), "import-receipt-survives-restart");
                JsonObject receipt = AtomicJson.read(root.resolve("data/zianmobs/manager-combat-transfer.json"), JsonObject.class, null);
                // The transfer file maps source keys such as "zone:bridge_zone" to the id the zone
                // received on import.
                String id = receipt.getAsJsonObject("identifiers").get("zone:bridge_zone").getAsString();
                Definitions.ZoneSpec zone = zones.zone(id);
                check(!zone.enabled() && zone.autoSpawn()
                        && zone.stages().getFirst().population() == Definitions.Population.POOL,
                        "imported-plan-survives-restart");
                check(Files.exists(root.resolve("data/zianmobs/config-before-manager-combat-import.json")),
                        "import-backup-survives-restart");
            } else {
                // Two reward tables, one of type MOB and one of type CHEST; later checks expect
                // only the MOB table to be imported.
                Definitions.LootSpec reward = new Definitions.LootSpec("bridge_loot", "MOB", 1,
                        List.of(new Definitions.LootEntry("{id:\"minecraft:diamond\",count:1}", 10, 1, 1)), "");
                Definitions.LootSpec chestReward = new Definitions.LootSpec("bridge_chest_only", "CHEST", 1,
                        List.of(new Definitions.LootEntry("{id:\"minecraft:apple\",count:1}", 10, 1, 1)), "");
                Definitions.MobSpec mob = new Definitions.MobSpec("bridge_guard", "Guardián antiguo",
                        "minecraft:zombie", 20, 2, 0, 0, 0, List.of(), Map.of(), reward.id(), false);
                Definitions.Point c = new Definitions.Point(64, 300, 64, 0);
                CenteredZone.Bounds b = CenteredZone.bounds(c, 5, 5, 4, 1);
                Definitions.ZoneSpec sourceZone = new Definitions.ZoneSpec("bridge_zone", "minecraft:overworld",
                        b.first(), b.second(), List.of(), List.of(mob.id()), 2, 2, 30, reward.id(),
                        true, c, 5, 5, 4, 1, "Fortaleza antigua");
                put(store, "LootSpec", reward);
                put(store, "LootSpec", chestReward);
                put(store, "MobSpec", mob);
                put(store, "ZoneSpec", sourceZone);
                // Snapshot of the manager's export, compared after the import to show the source
                // was not changed.
                JsonObject beforeSource = (JsonObject) call(manager, "exportCombat", new Class[0]);

                // Pre-seeds a local mob under the same id with different data, so the import must
                // keep the existing entry rather than overwrite it.
                LinkedHashMap<String, Definitions.MobSpec> mobs = new LinkedHashMap<>(zones.config.mobs());
                mobs.put(mob.id(), new Definitions.MobSpec(mob.id(), "Existente", "minecraft:husk",
                        50, 1, 0, 0, 0, List.of(), Map.of(), "", false));
                zones.save(new Zones.Config(7, mobs, zones.config.loot(), zones.config.zones()));
                // Captured after the save, so later equality checks compare against the seeded
                // config.
                Zones.Config before = zones.config;
                // Inserts an ACTIVE run for bridge_zone into the manager's private ledger, so
                // preview must throw while that encounter is live.
                Field managerLedgerField = manager.getClass().getDeclaredField("ledger");
                managerLedgerField.setAccessible(true);
                Object managerLedger = managerLedgerField.get(manager);
                Class<?> managerPhase = Class.forName("com.prilefen.zianmanager.core.EncounterLedger$Phase");
                Object activePhase = Enum.valueOf((Class<Enum>) managerPhase, "ACTIVE");
                Class<?> managerRunType = Class.forName("com.prilefen.zianmanager.core.EncounterLedger$Run");
                Object activeRun = managerRunType.getConstructor(UUID.class, String.class, int.class, managerPhase,
                        long.class, List.class, Set.class).newInstance(
                        UUID.randomUUID(), "bridge_zone", 1, activePhase, 0L, List.of(), Set.of());
                call(managerLedger, "put", new Class[]{managerRunType}, activeRun);
                boolean busy = false;
                try {
                    ManagerCombatBridge.preview(zones);
                } catch (IllegalStateException expected) {
                    busy = true;
                }
                check(busy && zones.config.equals(before), "active-manager-encounter-blocks-import");
                // applyZone on the busy zone is expected to clear the manager's busy state, which
                // legacyCombatBusy then reports.
                call(manager, "applyZone", new Class[]{String.class}, "bridge_zone");
                check(!(Boolean) call(manager, "legacyCombatBusy", new Class[0]),
                        "legacy-stop-command-allows-safe-transfer");

                ManagerCombatBridge.Preview preview = ManagerCombatBridge.preview(zones);
                // Expects exactly one mob, one zone and one loot table in the plan; the CHEST
                // table must not be counted.
                check(preview.plan().addedMobs() == 1 && preview.plan().addedZones() == 1
                        && preview.plan().addedLoot() == 1, "only-combat-definitions-previewed");
                boolean stale = false;
                // A digest that does not match the preview must throw and leave the config exactly
                // as before.
                try { ManagerCombatBridge.apply(zones, "wrong-preview"); }
                catch (IllegalStateException expected) { stale = true; }
                check(stale && zones.config.equals(before), "stale-preview-preserves-target");
                ManagerCombatBridge.apply(zones, preview.digest());
                check(ManagerCombatBridge.preview(zones).done(), "import-complete");
                check(zones.config.mobs().get(mob.id()).name().equals("Existente"), "existing-id-not-overwritten");
                check(!zones.config.loot().containsKey(chestReward.id()), "chest-only-reward-remains-manager");
                check(beforeSource.equals(call(manager, "exportCombat", new Class[0])),
                        "manager-source-unchanged");
                // The identifiers map from the plan gives the imported zone's id, which can differ
                // from the source id.
                String importedId = preview.plan().identifiers().get("zone:" + sourceZone.id());
                Definitions.ZoneSpec imported = zones.zone(importedId);
                check(!imported.enabled() && imported.autoSpawn() && imported.totalStages() == 2
                        && imported.stages().getFirst().population() == Definitions.Population.POOL,
                        "imported-area-pool-disabled-until-reviewed");

                Zones.Config after = zones.config;
                // Applying the same digest again must leave the config equal, showing nothing is
                // duplicated.
                ManagerCombatBridge.apply(zones, preview.digest());
                check(zones.config.equals(after), "repeated-import-does-not-duplicate");
                // Rewrites the transfer phase to PREPARED, as if the process stopped after the
                // config write; preview must still report done without changing the config.
                JsonObject intent = AtomicJson.read(root.resolve("data/zianmobs/manager-combat-transfer.json"), JsonObject.class, null);
                intent.addProperty("phase", "PREPARED");
                AtomicJson.write(root.resolve("data/zianmobs/manager-combat-transfer.json"), intent);
                check(ManagerCombatBridge.preview(zones).done() && zones.config.equals(after),
                        "crash-after-config-write-recovers-once");

                // Flat 11x11 stone floor with five layers of air above for the spawn-safety probes.
                for (int x = 59; x <= 69; x++) for (int z = 59; z <= 69; z++) {
                    world.setBlockAndUpdate(new BlockPos(x, 299, z), Blocks.STONE.defaultBlockState());
                    for (int y = 300; y < 305; y++) world.setBlockAndUpdate(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState());
                }
                // Makes sure the chunk holding the test site is loaded before the probes run.
                world.getChunkAt(new BlockPos(64, 300, 64));
                // The zombie is created but never added to the world; it serves only as the body
                // the spawn search checks against.
                Zombie probe = EntityType.ZOMBIE.create(world);
                // A zone with one fixed point at 64.5,300,64.5, the center of the stone floor.
                Definitions.ZoneSpec safeTest = new Definitions.ZoneSpec("safe_probe", "minecraft:overworld",
                        b.first(), b.second(), List.of(new Definitions.Point(64.5, 300, 64.5, 0)),
                        List.of(mob.id()), 1, 1, 10, "", false, c, 5, 5, 4, 1, "Prueba de suelo");
                // Water at head height must block the point; the block is reset to air right
                // after.
                world.setBlockAndUpdate(new BlockPos(64, 301, 64), Blocks.WATER.defaultBlockState());
                check(SafeZoneSpawn.find(world, safeTest, probe, List.of()) == null, "head-fluid-blocks-spawn");
                world.setBlockAndUpdate(new BlockPos(64, 301, 64), Blocks.AIR.defaultBlockState());
                // A magma floor must block the point; stone is restored before the next probe.
                world.setBlockAndUpdate(new BlockPos(64, 299, 64), Blocks.MAGMA_BLOCK.defaultBlockState());
                check(SafeZoneSpawn.find(world, safeTest, probe, List.of()) == null, "hazard-floor-blocks-spawn");
                world.setBlockAndUpdate(new BlockPos(64, 299, 64), Blocks.STONE.defaultBlockState());
                Definitions.Point safe = SafeZoneSpawn.find(world, safeTest, probe, List.of());
                // The same clear point must be refused once the probe's own bounding box is passed
                // as an occupied body.
                check(safe != null && SafeZoneSpawn.find(world, safeTest, probe,
                        List.of(probe.getBoundingBox())) == null, "occupied-body-blocks-spawn");

                // Exercise the staged spawn and growth path through the private Zones methods.
                Definitions.ZoneSpec activeZone = new Definitions.ZoneSpec(imported.id(), imported.dimension(),
                        imported.first(), imported.second(), imported.points(), imported.team(), imported.waves(),
                        imported.pauseSeconds(), imported.respawnSeconds(), "", true, imported.center(),
                        imported.radiusX(), imported.radiusZ(), imported.above(), imported.below(),
                        imported.name(), "", List.of(), imported.stages(), true);
                zones.putZone(activeZone);
                var begin = Zones.class.getDeclaredMethod("begin", Definitions.ZoneSpec.class,
                        Set.class, int.class, UUID.class);
                begin.setAccessible(true);
                UUID one = UUID.randomUUID();
                UUID two = UUID.randomUUID();
                UUID three = UUID.randomUUID();
                // One player is present; the run must hold one to three base mobs and one spawn
                // entry per base mob.
                begin.invoke(zones, activeZone, Set.of(one), 1, UUID.randomUUID());
                var run = zones.ledger.get(activeZone.id());
                check(run.baseMobs() >= 1 && run.baseMobs() <= 3 && run.spawns().size() == run.baseMobs(),
                        "native-area-random-base-1-to-3");
                Mob first = (Mob) world.getEntity(run.spawns().getFirst().uuid());
                // A lowered health marks this mob, so growth can be shown to keep it instead of
                // replacing it.
                first.setHealth(7);
                var grow = Zones.class.getDeclaredMethod("grow", Definitions.ZoneSpec.class,
                        EncounterLedger.Run.class, Set.class);
                grow.setAccessible(true);
                // Growing to three players must reach ZonePopulation.target for the base count and
                // three players, and stay at or below eight spawns.
                var grown = (EncounterLedger.Run) grow.invoke(zones, activeZone, run, Set.of(one, two, three));
                check(grown.spawns().size() == ZonePopulation.target(run.baseMobs(), 3)
                        && grown.spawns().size() <= 8,
                        "native-area-adds-two-per-extra-player-cap-eight");
                check(first.getHealth() == 7f && grown.spawns().stream()
                        .anyMatch(s -> s.uuid().equals(first.getUUID())),
                        "growth-preserves-existing-mobs-and-health");
                // A fresh ledger read from encounters.json must equal the grown run, proving
                // growth was written to disk.
                check(new EncounterLedger(root.resolve("data/zianmobs/encounters.json"))
                        .get(activeZone.id()).equals(grown), "scaled-stage-persists");
                zones.cancel(activeZone);
            }

            BlockPos pos = new BlockPos(120, 301, 120);
            // Loads the vault's chunk, which lies outside the forced chunks.
            world.getChunkAt(pos);
            world.setBlockAndUpdate(pos, Blocks.VAULT.defaultBlockState());
            p.moveTo(120.5, 300, 116.5, 0, 0);
            // Adjusting with 2 must leave between 119 and 120 seconds for this player; the lower
            // bound allows for time spent between the call and reading now.
            call(vault, "adjustFromUi", new Class[]{ServerPlayer.class, int.class}, p, 2);
            Field ledgerField = vault.getClass().getDeclaredField("ledger");
            ledgerField.setAccessible(true);
            Object rawLedger = ledgerField.get(vault);
            Class<?> vaultKeyType = Class.forName("com.prilefen.zianmanager.core.VaultCooldownLedger$Vault");
            // The ledger key is the dimension plus the block coordinates of the placed vault.
            Object key = vaultKeyType.getConstructor(String.class, int.class, int.class, int.class)
                    .newInstance("minecraft:overworld", 120, 301, 120);
            long now = System.currentTimeMillis();
            long beforeWait = (Long) call(rawLedger, "remaining",
                    new Class[]{vaultKeyType, UUID.class, long.class}, key, p.getUUID(), now);
            check(beforeWait > 119_000L && beforeWait <= 120_000L, "vault-gui-adjusts-looked-at-per-player-wait");
            // Saving settings, now as operator, must not change the running deadline measured at
            // the same instant.
            call(vault, "saveFromUi", new Class[]{ServerPlayer.class, settingsType}, p,
                    settingsType.getConstructor(boolean.class, int.class, int.class).newInstance(true, 15, 45));
            check((Long) call(rawLedger, "remaining", new Class[]{vaultKeyType, UUID.class, long.class},
                    key, p.getUUID(), now) == beforeWait, "vault-settings-preserve-running-deadline");
            // Adjusting with 0 must clear this player's wait, checked at a fresh time.
            call(vault, "adjustFromUi", new Class[]{ServerPlayer.class, int.class}, p, 0);
            check((Long) call(rawLedger, "remaining", new Class[]{vaultKeyType, UUID.class, long.class},
                    key, p.getUUID(), System.currentTimeMillis()) == 0L, "vault-gui-resets-only-own-wait");

            var snapshot = manager.getClass().getDeclaredMethod("snapshot", ServerPlayer.class,
                    String.class, String.class, BlockPos.class, String.class);
            snapshot.setAccessible(true);
            // Calls the private snapshot method with the view name, an empty id, no position and
            // an empty final argument.
            JsonObject rootView = (JsonObject) snapshot.invoke(manager, p, "root", "", null, "");
            List<String> ids = rootView.getAsJsonArray("entries").asList().stream()
                    .map(e -> e.getAsJsonObject().get("id").getAsString()).toList();
            check(ids.containsAll(List.of("vault", "chests", "npcs", "entrances", "times"))
                    && !ids.contains("mobs") && !ids.contains("zones") && !ids.contains("loot"),
                    "manager-main-menu-only-retained-systems");
            // The loot list must show only the CHEST table, since the MOB table was moved to this
            // mod.
            JsonObject list = (JsonObject) snapshot.invoke(manager, p, "lootlist", "", null, "");
            check(list.getAsJsonArray("entries").size() == 1
                    && list.getAsJsonArray("entries").get(0).getAsJsonObject().get("id").getAsString()
                    .equals("bridge_chest_only"), "manager-only-chest-reward-tables-visible");
            Path fixtures = root.resolve("consolidation-fixtures");
            Files.createDirectories(fixtures);
            // Only the loot view receives an id, the chest table's, so its detail snapshot has a
            // table to show.
            for (String type : List.of("root", "vault", "chests", "lootlist", "loot"))
                Files.writeString(fixtures.resolve("manager-" + type + ".json"),
                        snapshot.invoke(manager, p, type, type.equals("loot") ? "bridge_chest_only" : "", null, "").toString());
            Files.writeString(fixtures.resolve("mobs-import.json"),
                    zones.admin.snapshot(p, "manager_import", "", "").toString());
            server.getPlayerList().deop(p.getGameProfile());
            // The receipt records whether this was the restart run, every passed label and both
            // mods' versions; orElseThrow fails the run if either mod is missing.
            AtomicJson.write(receiptFile, Map.of("status", "PASS", "restart", restart, "checks", passed,
                    "mobsVersion", ModList.get().getModContainerById("zianmobs").orElseThrow().getModInfo().getVersion().toString(),
                    "managerVersion", ModList.get().getModContainerById("zianmanager").orElseThrow().getModInfo().getVersion().toString()));
            ZianMobs.LOGGER.info("CONSOLIDATION_SMOKE_PASS checks={} restart={}", passed.size(), restart);
        } catch (Throwable error) {
            ZianMobs.LOGGER.error("CONSOLIDATION_SMOKE_FAILED", error);
            try { Files.writeString(root.resolve("consolidation-failed.txt"), error.toString()); }
            catch (Exception ignored) { }
        } finally {
            // Runs on pass and fail alike: releases the forced chunks and calls halt with false,
            // so the process ends after a single test run.
            for (int x = 3; x <= 4; x++) for (int z = 3; z <= 4; z++)
                server.overworld().setChunkForced(x, z, false);
            server.halt(false);
        }
    }
}
