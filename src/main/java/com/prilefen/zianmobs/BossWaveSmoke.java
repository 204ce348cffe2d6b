/*
 * Drives a three-stage boss plan through the private Zones encounter code and checks that each
 * stage's state is stored on disk. It refuses to run unless the "zian.ux.smoke" system property is
 * set and the world folder is named "mobs-smoke-ux". It then clears a 7x7 air pocket on a stone
 * floor at height 300, adds two wave mobs and a final one, and saves a zone whose plan runs them
 * in order. begin, died and the nested Death type are reached through reflection. For each stage
 * it begins the encounter, kills the single spawn, reports the death, and compares the ledger
 * entry with a fresh EncounterLedger read from the world's encounters.json.
 */
package com.prilefen.zianmobs;

import com.prilefen.zianmobs.core.Definitions;
import com.prilefen.zianmobs.core.EncounterLedger;

import java.lang.reflect.Constructor;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.LevelResource;

final class BossWaveSmoke {
    /**
     * Throws on failure, so passed receives the label of each check that held, in order.
     */
    private static void check(boolean ok, String label, Consumer<String> passed) {
        if (!ok) throw new IllegalStateException(label);
        passed.accept(label);
    }

    static void run(MinecraftServer server, Zones zones, Consumer<String> passed) throws Exception {
        // Guards against touching a normal world, since the run rewrites the zone config and
        // ledger on disk.
        if (!Boolean.getBoolean("zian.ux.smoke") || !server.getWorldPath(LevelResource.ROOT)
                .toAbsolutePath().normalize().getFileName().toString().equals("mobs-smoke-ux")) {
            throw new IllegalStateException("Boss smoke requires isolated opt-in world");
        }
        var world = server.overworld();
        var at = new BlockPos(64, 300, 64);
        // Loads the chunk before any block in it is set.
        world.getChunkAt(at);
        // For x and z from -3 to 3, y = -1 becomes stone and y = 0 to 4 become air: a floor with
        // five clear layers above it.
        for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++) for (int y = -1; y < 5; y++) {
            world.setBlockAndUpdate(at.offset(x, y, z), (y == -1 ? Blocks.STONE : Blocks.AIR).defaultBlockState());
        }

        // A copy of the configured mobs, so the three test templates are added before saving
        // without editing the live map.
        var mobs = new java.util.LinkedHashMap<>(zones.config.mobs());
        var waveIds = new String[]{"ux_wave_a", "ux_wave_b", "ux_final_boss"};
        var entityIds = new String[]{"minecraft:zombie", "minecraft:husk", "minecraft:skeleton"};
        for (int i = 0; i < waveIds.length; i++) {
            // The final boolean is true for the third template, ux_final_boss, only (i == 2).
            mobs.put(waveIds[i], new Definitions.MobSpec(waveIds[i], waveIds[i], entityIds[i],
                    20, 1, 0, 0, 0, java.util.List.of(), java.util.Map.of(), "", i == 2));
        }
        zones.save(new Zones.Config(5, mobs, zones.config.loot(), zones.config.zones()));
        // The zone box from (60, 299, 60) to (68, 304, 68) encloses the cleared pocket, with one
        // spawn point at its block centre; the plan runs wave a, then wave b, then the final
        // template.
        var zone = new Definitions.ZoneSpec("ux_boss_zone", "minecraft:overworld",
                new Definitions.Point(60, 299, 60, 0), new Definitions.Point(68, 304, 68, 0),
                java.util.List.of(new Definitions.Point(64.5, 300, 64.5, 0)), java.util.List.of(waveIds[0]),
                2, 1, 10, "", true)
                .plan(waveIds[2], java.util.List.of(java.util.List.of(waveIds[0]), java.util.List.of(waveIds[1])));
        zones.putZone(zone);
        var begin = Zones.class.getDeclaredMethod("begin", Definitions.ZoneSpec.class, java.util.Set.class,
                int.class, UUID.class);
        begin.setAccessible(true);
        Class<?> deathType = Class.forName(Zones.class.getName() + "$Death");
        Constructor<?> death = deathType.getDeclaredConstructor(Mob.class, ServerPlayer.class);
        death.setAccessible(true);
        var died = Zones.class.getDeclaredMethod("died", deathType);
        died.setAccessible(true);
        // One attempt id is shared by all three stages.
        UUID attempt = UUID.randomUUID();
        for (int stage = 1; stage <= 3; stage++) {
            // The stage number passed to begin must show up as the ledger's wave().
            begin.invoke(zones, zone, java.util.Set.<UUID>of(), stage, attempt);
            var active = zones.ledger.get(zone.id());
            check(active.phase() == EncounterLedger.Phase.ACTIVE && active.wave() == stage
                            && active.spawns().size() == 1 && active.spawns().getFirst().template().equals(waveIds[stage - 1]),
                    "native-boss-plan-stage-" + stage, passed);
            var mob = (Mob) world.getEntity(active.spawns().getFirst().uuid());
            check(mob != null && mob.isAlive(), "native-boss-plan-spawn-" + stage, passed);
            // hurt must return true for the kill to count as a landed hit.
            check(mob.hurt(world.damageSources().genericKill(), 10_000), "native-boss-plan-defeat-" + stage, passed);
            // Reports the death with no killing player.
            died.invoke(zones, death.newInstance(mob, (ServerPlayer) null));
            mob.discard();
            var ended = zones.ledger.get(zone.id());
            // Milliseconds left before the zone is ready: up to 1,000 between stages, and 9,000 to
            // 10,000 after the last stage marks it COMPLETE.
            long cooldown = ended.readyAt() - System.currentTimeMillis();
            check(stage < 3
                            ? ended.phase() == EncounterLedger.Phase.WAITING && cooldown > 0 && cooldown <= 1_000
                            : ended.phase() == EncounterLedger.Phase.COMPLETE && cooldown >= 9_000 && cooldown <= 10_000,
                    "native-boss-cooldown-stage-" + stage, passed);
            // A new ledger read from the file must equal the in-memory state, so each stage change
            // has been written to disk.
            var restored = new EncounterLedger(server.getWorldPath(LevelResource.ROOT)
                    .resolve("data/zianmobs/encounters.json"));
            check(restored.get(zone.id()).equals(ended), "native-boss-stage-persists-" + stage, passed);
        }
    }
}
