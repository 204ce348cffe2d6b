/*
 * Runs a one-shot check of ordered encounter stages on a live server, only when the
 * ZIAN_MOBS_STAGE_SMOKE environment variable is "true" and only 30 ticks after startup. It refuses
 * to run unless the world folder name contains "mobs-stage-smoke" and the server is bound to
 * 127.0.0.1. It builds a stone arena, installs test mobs and zones, and uses the admin snapshot
 * and apply calls to confirm editor behaviour. Through reflection it calls the private Zones begin
 * and died methods, driving each stage to completion and checking the ledger and its saved file.
 * If every check passes it writes a receipt file, so the next boot of the same world takes the
 * restart branch; pass or fail, the server is always halted at the end.
 */
package com.prilefen.zianmobs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.prilefen.zianmobs.core.AtomicJson;
import com.prilefen.zianmobs.core.Definitions;
import com.prilefen.zianmobs.core.EncounterLedger;
import com.prilefen.zianmobs.core.QuickEncounter;
import com.prilefen.zianmobs.permission.MobsPermissions;
import com.mojang.authlib.GameProfile;

import io.netty.channel.embedded.EmbeddedChannel;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

// Disposable dedicated-server receipt: drives configure -> error -> correction -> native combat waves ->
// cooldown/completion -> persistent restart.
final class OrderedStageSmoke {
    /**
     * Shared with the mod, whose config, ledger and admin objects every step reads and changes in
     * place.
     */
    private final Zones zones;
    /**
     * Counts post-tick events until the run starts; it stops counting once done is set.
     */
    private int ticks;
    private boolean done;
    /**
     * Labels of passed checks in call order, repeats included, so its size counts calls rather
     * than distinct checks; it ends up in the receipt.
     */
    private final List<String> passed = new ArrayList<>();

    OrderedStageSmoke(Zones zones) {
        this.zones = zones;
        // Without the variable no listener is registered, and the instance does nothing.
        if ("true".equals(System.getenv("ZIAN_MOBS_STAGE_SMOKE")))
            NeoForge.EVENT_BUS.addListener(this::tick);
    }

    /**
     * Any failed check throws with its label as the message; that exception reaches the catch in
     * tick, which logs it and writes the failure file.
     */
    private void check(boolean ok, String label) {
        if (!ok)
            throw new IllegalStateException(label);
        passed.add(label);
    }

    private void tick(ServerTickEvent.Post event) {
        // Pre-incrementing means ticks 1 through 29 return early and the 30th proceeds; once done
        // is set, later events return before touching the counter.
        if (done || ++ticks < 30)
            return;
        // Set before any work begins, so a failure cannot cause a retry on a later tick.
        done = true;
        MinecraftServer server = event.getServer();
        Path root = server.getWorldPath(net.minecraft.world.level.storage.LevelResource.ROOT);
        try {
            // The guard throws into the same catch as a failed check, so a world that does not
            // match still gets logged, marked as failed and halted.
            if (!root.toAbsolutePath().toString().contains("mobs-stage-smoke")
                    || !"127.0.0.1".equals(server.getLocalIp()))
                throw new IllegalStateException("Disposable localhost mobs-stage-smoke world required");
            Path receipt = root.resolve("ordered-stage-passed.json");
            // The receipt exists only after an earlier full pass in this world, so its presence
            // marks the second boot.
            boolean restart = Files.exists(receipt);
            if (restart) {
                var saved = zones.zone("ordered_test");
                check(saved.bossStage(1) && saved.totalStages() == 3, "ordered-plan-survives-restart");
                // The ledger record left by the last plan driven must reload as COMPLETE from
                // disk.
                check(zones.ledger.get(saved.id()).phase() == EncounterLedger.Phase.COMPLETE,
                        "completion-survives-restart");
            }

            // Install a fresh real mob definition into the running server config.
            ServerLevel world = server.overworld();
            BlockPos at = new BlockPos(64, 300, 64);
            world.getChunkAt(at);
            for (int x = -5; x <= 5; x++)
                for (int z = -5; z <= 5; z++) {
                    world.setBlockAndUpdate(at.offset(x, -1, z), Blocks.STONE.defaultBlockState());
                    for (int y = 0; y < 5; y++)
                        world.setBlockAndUpdate(at.offset(x, y, z), Blocks.AIR.defaultBlockState());
                }
            // Copies the configured mobs so the two test specs can be added and saved as one new
            // config.
            var mobs = new java.util.LinkedHashMap<String, Definitions.MobSpec>(zones.config.mobs());
            for (String id : List.of("stage_guard", "stage_boss"))
                mobs.put(id, new Definitions.MobSpec(id, id.endsWith("boss") ? "Señor del Umbral" : "Guardia de la Fortaleza",
                        id.endsWith("boss") ? "minecraft:skeleton" : "minecraft:zombie", 20, 1, 0, 0, 0, List.of(),
                        Map.of(), "", id.endsWith("boss")));
            zones.save(new Zones.Config(7, mobs, zones.config.loot(), zones.config.zones()));
            // Fixed profile, so every run acts as the same fake player.
            FakePlayer p = FakePlayerFactory.get(world,
                    new GameProfile(java.util.UUID.fromString("00000000-0000-0000-0000-000000000624"), "StagesAdmin"));
            var connection = p.connection;
            // Installs an in-memory Netty EmbeddedChannel in the connection's private channel
            // field through reflection, so anything sent to the fake player goes to a test
            // channel.
            var channelField = net.minecraft.network.Connection.class.getDeclaredField("channel");
            channelField.setAccessible(true);
            channelField.set(connection.getConnection(), new EmbeddedChannel());
            p.moveTo(80, 300, 80, 0, 0);
            server.getPlayerList().deop(p.getGameProfile());
            check(!MobsPermissions.allows(p, "admin"), "ordinary-player-not-admin");
            server.getPlayerList().op(p.getGameProfile());
            check(MobsPermissions.allows(p, "admin"), "op-can-configure-without-luckperms");
            var wave = new Definitions.EncounterStage(Definitions.StageKind.WAVE, List.of("stage_guard"));
            var boss = new Definitions.EncounterStage(Definitions.StageKind.BOSS, List.of("stage_boss"));
            check(zones.config.schema() == 7, "schema-7-loaded");
            // Requires a backup of the older schema config to exist in the world data folder.
            check(Files.exists(root.resolve("data/zianmobs/config-before-ordered-stages-v6.json")),
                    "legacy-config-backed-up");
            var legacy = zones.zone("legacy_test");
            // A legacy zone with no explicit stage list must still report three stages, a
            // two-member team for stage 1 and a boss at stage 3.
            check(legacy.stages() == null && legacy.totalStages() == 3 && legacy.teamForStage(1).size() == 2
                    && legacy.bossStage(3), "legacy-zone-order-retained");
            var base = new Definitions.ZoneSpec("ordered_test", "minecraft:overworld",
                    new Definitions.Point(59, 299, 59, 0), new Definitions.Point(69, 303, 69, 0),
                    List.of(new Definitions.Point(64.5, 300, 64.5, 0), new Definitions.Point(67.5, 300, 67.5, 0)),
                    List.of("stage_guard"), 2, 1, 10, "", true, new Definitions.Point(64, 300, 64, 0), 5, 5, 4, 1,
                    "Fortaleza de pruebas");
            var zone = base.withStages(List.of(boss, wave, boss));
            zones.putZone(zone);
            JsonObject view = zones.admin.snapshot(p, "zone", zone.id(), "");
            boolean hasStages = false;
            for (JsonElement element : view.getAsJsonArray("fields")) {
                String key = element.getAsJsonObject().get("key").getAsString();
                // Every field key in the admin view is checked, and a failure names the key; a key
                // starting with wave_ or equal to team, boss or waves fails the run.
                check(!key.startsWith("wave_") && !Set.of("team", "boss", "waves").contains(key),
                        "no-legacy-field-" + key);
                if (key.equals("stages"))
                    hasStages = true;
            }
            check(hasStages, "encounter-button-in-real-admin-snapshot");
            // Round trip: the stages string the editor shows must parse back to exactly the stored
            // stage list.
            var parsed = MobsAdmin.readStages(view.getAsJsonObject("values").get("stages").getAsString());
            check(parsed.equals(zone.stages()), "editor-plan-lossless");
            try {
                // A BOSS stage whose only mob is stage_guard must throw IllegalArgumentException.
                // The IllegalStateException on the next line is not caught here, so an accepted
                // plan fails the run.
                zones.putZone(zone.withStages(List.of(new Definitions.EncounterStage(Definitions.StageKind.BOSS,
                        List.of("stage_guard")))));
                throw new IllegalStateException("accepted non-boss");
            } catch (IllegalArgumentException expected) {
                // After the rejection, the stored zone must still equal the valid plan.
                check(zones.zone(zone.id()).equals(zone), "invalid-boss-preserves-config");
            }

            // Drive each ordered plan through native spawns and defeats, stage by stage.
            Method begin = Zones.class.getDeclaredMethod("begin", Definitions.ZoneSpec.class, Set.class, int.class,
                    UUID.class);
            begin.setAccessible(true);
            Class<?> deathType = Class.forName(Zones.class.getName() + "$Death");
            Constructor<?> death = deathType.getDeclaredConstructor(Mob.class, ServerPlayer.class);
            death.setAccessible(true);
            Method died = Zones.class.getDeclaredMethod("died", deathType);
            died.setAccessible(true);
            // Six plans, numbered 0 to 5 through scenario; the receipt's cases count of 6 matches
            // this list.
            List<List<Definitions.EncounterStage>> cases = List.of(
                    List.of(boss, wave, boss),
                    List.of(wave, boss), List.of(boss), List.of(wave),
                    List.of(wave, new Definitions.EncounterStage(Definitions.StageKind.WAVE, List.of("stage_guard", "stage_guard")), boss),
                    List.of(wave, wave, boss));
            int scenario = 0;
            for (var plan : cases) {
                // Scenario 5 builds its zone with base.plan instead of withStages, but the loop
                // still checks spawns and kinds against the wave, wave, boss list, so that zone
                // must produce those same three stages.
                var current = scenario == 5 ? base.plan("stage_boss", List.of()) : zone.withStages(plan);
                zones.putZone(current);
                // One run id is shared by every stage of a plan.
                UUID runId = UUID.randomUUID();
                for (int stage = 1; stage <= plan.size(); stage++) {
                    // No players are passed, so spawn counts come from the stage team alone: two
                    // members in the second stage of scenario 4 must give two spawns.
                    begin.invoke(zones, current, Set.of(), stage, runId);
                    EncounterLedger.Run active = zones.ledger.get(current.id());
                    check(active.phase() == EncounterLedger.Phase.ACTIVE
                            && active.spawns().size() == plan.get(stage - 1).team().size(), "native-spawn-count-" + scenario + "-" + stage);
                    check(current.bossStage(stage) == (plan.get(stage - 1).kind() == Definitions.StageKind.BOSS),
                            "native-stage-kind-" + scenario + "-" + stage);
                    try {
                        // Editing the zone during an ACTIVE run must throw IllegalStateException.
                        // The sentinel on the next line is also an IllegalStateException, but its
                        // message lacks "Cancela", so the check in the catch fails it.
                        zones.admin.apply(p, "zone", zone.id(), "save", view.getAsJsonObject("values"));
                        throw new IllegalStateException("active edit accepted");
                    } catch (IllegalStateException rejected) {
                        check(rejected.getMessage().contains("Cancela"), "active-plan-cannot-be-edited");
                    }
                    // Kills spawns one at a time. For a two-member team, after the first death n
                    // is 1, which is less than 2, so the phase must still be ACTIVE; after the
                    // second death there is no check here.
                    int n = 0;
                    for (EncounterLedger.Spawn slot : active.spawns()) {
                        Mob mob = (Mob) world.getEntity(slot.uuid());
                        check(mob != null && mob.isAlive(), "live-native-entity");
                        // hurt must return true, proving the generic kill damage of 10000 actually
                        // landed on the live entity.
                        check(mob.hurt(world.damageSources().genericKill(), 10000F), "native-defeat");
                        // Reports the death to Zones with a null player, as a kill without a
                        // credited player.
                        died.invoke(zones, death.newInstance(mob, null));
                        mob.discard();
                        if (++n < active.spawns().size())
                            check(zones.ledger.get(current.id()).phase() == EncounterLedger.Phase.ACTIVE,
                                    "partial-wave-does-not-complete");
                    }
                    // delay is measured against the wall clock: between stages it must lie in (0,
                    // 1000] ms in WAITING, and after the last stage it must lie in (8000, 10000]
                    // ms in COMPLETE.
                    EncounterLedger.Run ended = zones.ledger.get(current.id());
                    long delay = ended.readyAt() - System.currentTimeMillis();
                    check(stage < plan.size()
                            ? ended.phase() == EncounterLedger.Phase.WAITING && delay > 0 && delay <= 1000
                            : ended.phase() == EncounterLedger.Phase.COMPLETE && delay > 8000 && delay <= 10000,
                            "cooldown-only-after-last-stage-" + scenario + "-" + stage);
                    // A fresh ledger read from encounters.json must equal the in-memory record, so
                    // every stage end has already been written to disk.
                    check(new EncounterLedger(root.resolve("data/zianmobs/encounters.json")).get(current.id())
                            .equals(ended), "saved-stage-state");
                }
                scenario++;
            }

            // Remove zones left by an earlier run before recreating them.
            var cleanup = new java.util.LinkedHashMap<String, Definitions.ZoneSpec>(zones.config.zones());
            // Drops zones created by an earlier pass in this world, so on restart they are created
            // again through the empty-id draft path.
            cleanup.remove("classic_test");
            cleanup.remove("long_form_test");
            zones.save(new Zones.Config(7, zones.config.mobs(), zones.config.loot(), cleanup));
            p.moveTo(64.5, 300, 64.5, 0, 0);

            // A new zone draft defaults to classic scalable waves and saves as a repeated mob plus boss.
            JsonObject draft = zones.admin.snapshot(p, "zone", "", "");
            JsonObject values = draft.getAsJsonObject("values");
            check(values.get("encounterMode").getAsString().equals("SIMPLE")
                    && values.get("scalable").getAsBoolean(), "new-zone-defaults-to-classic-scalable-waves");
            check(values.get("spawnMode").getAsString().equals("AREA"),
                    "new-zone-can-save-without-manual-points");
            values.addProperty("id", "classic_test");
            values.addProperty("name", "Zona Alpha");
            values.addProperty("repeatTeam", "stage_guard");
            values.addProperty("repeatCount", "3");
            values.addProperty("extraBoss", "stage_boss");
            values.addProperty("pause", "7");
            values.addProperty("respawn", "90");
            // The player moves after the draft was taken, and the saved centre must stay at 64,
            // 299, 64 rather than follow the move.
            p.moveTo(66.5, 300, 66.5, 0, 0);
            String classicId = zones.admin.apply(p, "zone", "", "save", values);
            var classic = zones.zone(classicId);
            check(classic.center().x() == 64 && classic.center().y() == 299 && classic.center().z() == 64,
                    "draft-center-does-not-follow-player-while-editing");
            // A repeat count of 3 plus an extra boss gives four stages: three stage_guard POOL
            // waves, then the boss at stage 4.
            check(classic.totalStages() == 4 && classic.waveCount() == 3 && classic.bossStage(4)
                    && classic.stages().subList(0, 3).stream().allMatch(entry -> entry.team()
                    .equals(List.of("stage_guard")) && entry.population() == Definitions.Population.POOL),
                    "classic-repeated-mob-then-optional-boss");
            check(classic.pauseSeconds() == 7 && classic.respawnSeconds() == 90,
                    "classic-wave-and-zone-delays-kept-separate");
            JsonObject cv = zones.admin.snapshot(p, "zone", classicId, "").getAsJsonObject("values");
            // Switching to POINTS and adding one point must give exactly one point and leave auto
            // spawn off.
            cv.addProperty("spawnMode", "POINTS");
            zones.admin.apply(p, "zone", classicId, "point_add", cv);
            classic = zones.zone(classicId);
            check(classic.points().size() == 1 && !classic.autoSpawn(),
                    "manual-point-saves-without-forcing-area-mode");
            cv = zones.admin.snapshot(p, "zone", classicId, "").getAsJsonObject("values");
            cv.addProperty("enabled", "true");
            zones.admin.apply(p, "zone", classicId, "save", cv);
            classic = zones.zone(classicId);
            // Three approved players, one marked point: scalable demand cannot exceed real usable slots.
            begin.invoke(zones, classic, Set.of(UUID.randomUUID(), UUID.randomUUID(), UUID.randomUUID()), 1,
                    UUID.randomUUID());
            check(zones.ledger.get(classicId).spawns().size() == 1,
                    "manual-scalable-wave-respects-available-point-cap");
            // Cancels the run just begun, so it does not stay active into the later steps.
            zones.cancel(classic);
            // A marked point on a bottom slab has support; the same point over air does not.
            BlockPos slabPos = new BlockPos(63, 300, 63);
            // The bottom slab's top sits at y 300.5, where the point rests; once the slab is
            // replaced with air, the same point must fail.
            world.setBlockAndUpdate(slabPos, Blocks.STONE_SLAB.defaultBlockState());
            var slabPoint = new Definitions.Point(63.5, 300.5, 63.5, 0);
            check(SafeZoneSpawn.validPoint(world, classic, EntityType.ZOMBIE.create(world), slabPoint),
                    "manual-point-on-bottom-slab-has-valid-support");
            world.setBlockAndUpdate(slabPos, Blocks.AIR.defaultBlockState());
            check(!SafeZoneSpawn.validPoint(world, classic, EntityType.ZOMBIE.create(world), slabPoint),
                    "floating-manual-point-is-rejected");

            // A one-block-thick floor with air below it is a valid spawn floor, and the search leaves the
            // surrounding blocks untouched.
            var floorCenter = new Definitions.Point(100, 200, 100, 0);
            var fb = com.prilefen.zianmobs.core.CenteredZone.bounds(floorCenter, 3, 3, 5, 0);
            // Places one layer of stone at y 200 from x and z 97 to 103 and clears y 198 to 205
            // around it, leaving air both under and over the floor.
            for (int x = 97; x <= 103; x++)
                for (int z = 97; z <= 103; z++) {
                    world.getChunkAt(new BlockPos(x, 200, z));
                    world.setBlockAndUpdate(new BlockPos(x, 200, z), Blocks.STONE.defaultBlockState());
                    for (int y = 198; y < 206; y++)
                        if (y != 200)
                            world.setBlockAndUpdate(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState());
                }
            var suspended = new Definitions.ZoneSpec("suspended_test", "minecraft:overworld", fb.first(),
                    fb.second(), List.of(new Definitions.Point(100.5, 201, 100.5, 0)), List.of("stage_guard"), 3,
                    7, 90, "", false, floorCenter, 3, 3, 5, 0, "Plataforma de un bloque", "", List.of(),
                    QuickEncounter.repeat(List.of("stage_guard"), 3, true, ""), true);
            Definitions.Point onFloor = SafeZoneSpawn.find(world, suspended, EntityType.ZOMBIE.create(world),
                    List.of());
            // The search must return a point at y 201, just above the floor and inside the zone,
            // and the air at y 199 must still be air afterwards.
            check(onFloor != null && onFloor.y() == 201
                    && suspended.contains(suspended.dimension(), onFloor.x(), onFloor.y(), onFloor.z())
                    && world.getBlockState(new BlockPos(100, 199, 100)).isAir(),
                    "one-block-suspended-floor-with-no-natural-ground-is-valid");

            // The mob entity picker lists compatible mobs, flags hostiles, and excludes non-mobs and
            // companions.
            JsonObject entityView = zones.admin.snapshot(p, "mob", "stage_guard", "");
            // Takes the entity field from the mob editor view; orElseThrow fails the run if it is
            // absent.
            JsonObject entityField = entityView.getAsJsonArray("fields").asList().stream()
                    .map(JsonElement::getAsJsonObject)
                    .filter(f -> f.get("key").getAsString().equals("entity")).findFirst().orElseThrow();
            JsonArray entityRows = entityField.getAsJsonArray("choices");
            Set<String> entityIds = entityRows.asList().stream()
                    .map(element -> element.getAsJsonObject().get("id").getAsString())
                    .collect(java.util.stream.Collectors.toSet());
            check(entityIds.containsAll(List.of("minecraft:zombie", "minecraft:cow", "zianmobs:combat_npc",
                    "zianmobs:cursed_one_crystal", "zianmobs:oni_brute")),
                    "dungeon-selector-keeps-hostiles-compatible-mobs-and-own-models");
            check(java.util.Collections.disjoint(entityIds, List.of("minecraft:item", "minecraft:arrow",
                    "minecraft:armor_stand", "minecraft:text_display", "zianmobs:npc_projectile"))
                    && entityIds.stream().noneMatch(id -> id.startsWith("zianmobs:companion_")),
                    "dungeon-selector-excludes-non-mobs-and-companions");
            // Every zombie row must be flagged hostile and no cow row may be.
            check(entityRows.asList().stream()
                    .filter(e -> e.getAsJsonObject().get("id").getAsString().equals("minecraft:zombie"))
                    .allMatch(e -> e.getAsJsonObject().get("hostile").getAsBoolean())
                    && entityRows.asList().stream()
                    .filter(e -> e.getAsJsonObject().get("id").getAsString().equals("minecraft:cow"))
                    .noneMatch(e -> e.getAsJsonObject().get("hostile").getAsBoolean()),
                    "dungeon-selector-separates-hostiles-from-other-compatible-mobs");
            Files.createDirectories(root.resolve("build-stage-fixtures"));
            // Stores the mob editor view next to the world for later inspection.
            Files.writeString(root.resolve("build-stage-fixtures/entity-mob.json"), entityView.toString());

            // A long custom plan saves through the token-protected network action.
            JsonObject longView = zones.admin.snapshot(p, "zone", "", "");
            JsonObject lv = longView.getAsJsonObject("values");
            lv.addProperty("id", "long_form_test");
            lv.addProperty("encounterMode", "CUSTOM");
            // 16 stages of 8 guards each; the length check proves the payload exceeds 2048
            // characters before it is sent.
            String longPlan = new com.google.gson.Gson().toJson(java.util.Collections.nCopies(16,
                    new Definitions.EncounterStage(Definitions.StageKind.WAVE,
                    java.util.Collections.nCopies(8, "stage_guard"))));
            check(longPlan.length() > 2048, "long-plan-exercises-form-limit-regression");
            lv.addProperty("stages", longPlan);
            // Sends the save through the network action, using the token from the snapshot parsed
            // as a UUID and the values as a JSON string.
            zones.admin.action(p, new MobsNetwork.Action(java.util.UUID.fromString(longView.get("token")
                    .getAsString()), "save", lv.toString()));
            check(zones.config.zones().containsKey("long_form_test") && zones.zone("long_form_test")
                    .stages().size() == 16, "long-plan-saves-through-protected-network-action");

            Files.createDirectories(root.resolve("build-stage-fixtures"));
            Files.writeString(root.resolve("build-stage-fixtures/classic-zone.json"),
                    zones.admin.snapshot(p, "zone", classicId, "").toString());
            // Returns the number of rename checks it ran; fewer than 10 fails the run.
            int renameAssertions = CompanionRenameSmoke.run(p, root);
            check(renameAssertions >= 10, "companion-renaming-public-owned-persistent-and-stat-safe");

            // Puts back the boss, wave, boss plan that the restart branch expects.
            zones.putZone(zone); // restore the ordered fixture checked after a restart
            server.getPlayerList().deop(p.getGameProfile());
            Files.createDirectories(root.resolve("build-stage-fixtures"));
            Files.writeString(root.resolve("build-stage-fixtures/zone.json"),
                    zones.admin.snapshot(p, "zone", zone.id(), "").toString());

            // Writing this receipt is what makes the next boot take the restart branch; it records
            // the mod version, the passed labels and the restart flag.
            AtomicJson.write(receipt, Map.of("version",
                    ModList.get().getModContainerById("zianmobs").orElseThrow().getModInfo().getVersion().toString(),
                    "checks", passed, "restart", restart, "cases", 6, "status", "PASS"));
            ZianMobs.LOGGER.info("ORDERED_STAGE_SMOKE_PASS checks={} restart={}", passed.size(), restart);
        } catch (Throwable error) {
            ZianMobs.LOGGER.error("ORDERED_STAGE_SMOKE_FAILED", error);
            try {
                // Records the failure next to the world; an error while writing that file is
                // ignored so the halt still happens.
                Files.writeString(root.resolve("ordered-stage-failed.txt"), error.toString());
            } catch (Exception ignored) {
            }
        } finally {
            // Runs on every outcome, so the server never keeps running after the check.
            server.halt(false);
        }
    }
}
