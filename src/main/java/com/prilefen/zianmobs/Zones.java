/*
 * Runs zone encounters on the server: it loads and migrates a JSON config of mob, loot and zone
 * definitions, spawns waves of tagged mobs when players stand in enabled zones, records each run
 * in a persisted ledger, and turns kills into per-player reward claims that are delivered into
 * inventories. The server start and stop listeners set and clear the shared state (server, config,
 * ledger, rewards), and every other handler returns early or fails through ready() while that
 * state is null. Each tick drains the queued deaths, and every 20 ticks a scan starts, advances,
 * grows or flags runs per zone. A wave is built completely by prepare before publish records the
 * run and adds the entities, and a join filter cancels tagged mobs that the ledger does not list
 * as live. Admin commands change the config only through save or putZone, which validate against
 * the registries before writing.
 */
package com.prilefen.zianmobs;

import com.prilefen.zianmobs.core.AtomicJson;
import com.prilefen.zianmobs.core.CenteredZone;
import com.prilefen.zianmobs.core.Definitions;
import com.prilefen.zianmobs.core.EncounterLedger;
import com.prilefen.zianmobs.core.HumanReferences;
import com.prilefen.zianmobs.core.WeightedLoot;
import com.prilefen.zianmobs.core.ZonePopulation;
import com.prilefen.zianmobs.core.ZoneStatus;
import com.prilefen.zianmobs.permission.MobsPermissions;
import com.prilefen.zianmobs.reward.RewardClaim;
import com.prilefen.zianmobs.reward.RewardDefinition;
import com.prilefen.zianmobs.reward.RewardDelivery;
import com.prilefen.zianmobs.reward.RewardJournal;
import com.prilefen.zianmobs.storage.StorageFiles;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/// Encounter authoring, persistence, ownership and recovery rules.
public final class Zones {
    /// Complete persisted zone-mob configuration.
    public record Config(int schema, Map<String, Definitions.MobSpec> mobs, Map<String, Definitions.LootSpec> loot, Map<String, Definitions.ZoneSpec> zones) {
        /**
         * Schemas 1 to 7 are all accepted here so that start can read an older file and migrate
         * it; any other number aborts construction, and therefore loading.
         */
        public Config { if (schema != 1 && schema != 2 && schema != 3 && schema != 4 && schema != 5 && schema != 6 && schema != 7) throw new IllegalArgumentException("Versión de configuración desconocida");
            // Map.copyOf makes the three maps unmodifiable and rejects null keys or values, so a
            // Config can be shared between the tick loop and commands without being changed under
            // them.
            mobs = Map.copyOf(mobs); loot = Map.copyOf(loot); zones = Map.copyOf(zones);
            // An independent table rolls each entry on its own and may yield nothing, which grant
            // accepts only for such tables; these checks keep independent tables off boss mobs and
            // out of zone completion rewards.
            for (var table : loot.values()) if (table.independent()) {
                for (var mob : mobs.values()) if (mob.boss() && mob.loot().equals(table.id())) throw new IllegalArgumentException("Porcentajes independientes solo para mobs normales");
                for (var zone : zones.values()) if (zone.completionLoot().equals(table.id())) throw new IllegalArgumentException("El premio de zona requiere una tabla de selección");
            }
            // Upper bounds: 256 mobs, 256 loot tables and 128 zones; a larger config is refused as
            // a whole.
            if (mobs.size() > 256 || loot.size() > 256 || zones.size() > 128) throw new IllegalArgumentException("Demasiadas definiciones");
            // Each mob must be stored under its own id, and a non-empty loot id must name an
            // existing table; an empty loot id means a kill of that mob grants nothing.
            for (var e : mobs.entrySet()) { if (!e.getKey().equals(e.getValue().id())) throw new IllegalArgumentException("ID de mob distinto de su clave"); if (!e.getValue().loot().isEmpty() && !loot.containsKey(e.getValue().loot())) throw new IllegalArgumentException("Loot de mob inexistente"); }
            // Loot tables must likewise be stored under their own id.
            for (var e : loot.entrySet()) if (!e.getKey().equals(e.getValue().id())) throw new IllegalArgumentException("ID de loot distinto de su clave");
            // The parameter mobs is reassigned above, so it is not effectively final and a lambda
            // cannot capture it; this local alias lets the stage check below read the mob map.
            var mobDefinitions = mobs;
            // A zone fails when its key and id differ, it references an unknown mob, a stageless
            // zone names a boss that is not flagged boss, a BOSS stage leads with a non-boss mob,
            // its completion loot is missing, or it is enabled with manual spawning but has no
            // points. The conditions short-circuit left to right, so the lookups in later checks
            // run only after the reference check has passed.
            for (var e : zones.entrySet()) { var z = e.getValue(); if (!e.getKey().equals(z.id()) || !mobs.keySet().containsAll(z.referencedMobs()) || (z.stages() == null && !z.boss().isEmpty() && !mobs.get(z.boss()).boss()) || (z.stages() != null && z.stages().stream().anyMatch(s -> s.kind() == Definitions.StageKind.BOSS && !mobDefinitions.get(s.team().getFirst()).boss())) || (!z.completionLoot().isEmpty() && !loot.containsKey(z.completionLoot())) || (z.enabled() && !z.autoSpawn() && z.points().isEmpty())) throw new IllegalArgumentException("Referencias o puntos de zona inválidos"); }
        }
    }
    /**
     * server, config, ledger and rewards are non-null only between a successful start and the next
     * stop; ticks counts post-tick events and drives the 10- and 20-tick cadences.
     */
    MinecraftServer server; Config config; private Path root, configFile; EncounterLedger ledger; RewardJournal rewards; private int ticks;
    /**
     * A queued death pairs the mob with its killing player, or null when the damage source was not
     * a player.
     */
    private record Death(Mob mob, ServerPlayer killer) {}
    /**
     * One boss bar per boss mob, keyed by the mob's UUID; the tick scan creates, updates and
     * prunes them.
     */
    private final Map<UUID, ServerBossEvent> bars = new HashMap<>();
    /**
     * deaths is filled by the death listener and drained each tick; missing counts how many scans
     * in a row a spawn's entity was absent while its chunk was loaded; retry holds, per zone id,
     * the earliest millisecond time at which a failed zone may be attempted again.
     */
    private final List<Death> deaths = new ArrayList<>(); private final Map<UUID, Integer> missing = new HashMap<>(); private final Map<String, Long> retry = new HashMap<>();
    /**
     * references is created lazily by reference and resolveReference on first use.
     */
    final MobsAdmin admin; final ZoneHolograms holograms = new ZoneHolograms(); final ZonePreview previews = new ZonePreview(); private HumanReferences references;

    /**
     * Only wires listeners; no state is loaded until the server-started event arrives.
     */
    public Zones() {
        admin = new MobsAdmin(this);
        // Publishes the admin helper through a static field on MobsNetwork so network handling can
        // reach it.
        MobsNetwork.admin = admin;
        NeoForge.EVENT_BUS.addListener((ServerStartedEvent event) -> start(event.getServer()));
        // Clears every cache and nulls the shared state so that a later start in the same process
        // begins from files only, and handlers that arrive in between see ledger == null and do
        // nothing.
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent event) -> {
            admin.clear(); PersonalRewards.clear(); holograms.clear(); previews.clear(); Tuning.stop();
            server = null; config = null; ledger = null; rewards = null; references = null; bars.values().forEach(ServerBossEvent::removeAllPlayers); bars.clear(); deaths.clear(); missing.clear(); retry.clear();
            // A failure while closing storage is logged rather than rethrown, so the rest of
            // shutdown is not interrupted.
            try { StorageFiles.closeAll(); } catch (Exception failure) { ZianMobs.LOGGER.error("Cannot close reward storage", failure); }
        });
        NeoForge.EVENT_BUS.addListener(this::tick);
        // LOWEST priority runs this after other listeners. Deaths are only queued here and handled
        // in the tick, which first confirms the mob is really dead; the only filter at this point
        // is the presence of the run tag.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, (LivingDeathEvent event) -> { if (ledger != null && event.getEntity() instanceof Mob mob && mob.getPersistentData().contains("ZianMobsRun")) deaths.add(new Death(mob, event.getSource().getEntity() instanceof ServerPlayer player ? player : null)); });
        // Vanilla drops of a mob belonging to a recorded run are removed, because its rewards come
        // through grant as claims instead.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, (LivingDropsEvent event) -> { if (ledger != null && owned(event.getEntity())) event.getDrops().clear(); });
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent event) -> commands(event.getDispatcher()));
        NeoForge.EVENT_BUS.addListener((EntityJoinLevelEvent event) -> {
            // Countdown entities that the hologram manager does not own are cancelled on any
            // server join, before the ledger check below, so leftovers saved in chunks are refused
            // even while zones are disabled.
            if (!event.getLevel().isClientSide && event.getEntity().getPersistentData().getBoolean("ZianMobsCountdown") && !holograms.owns(event.getEntity().getUUID())) { event.setCanceled(true); return; }
            if (event.getLevel().isClientSide || ledger == null) return;
            // A mob carrying a run tag may join only while the ledger lists it as an undefeated
            // spawn of the matching active run; mobs from cancelled, finished or unknown runs that
            // load back from chunks are refused.
            if (event.getEntity() instanceof Mob mob && (mob.getPersistentData().contains("ZianMobsRun") && !allowedEntity(mob))) event.setCanceled(true);
        });
    }

    /**
     * The whole start sequence is wrapped in one try: any exception leaves config, ledger and
     * rewards null, which disables ticking and makes every command fail in ready().
     */
    private void start(MinecraftServer value) { try {
        // All files live under data/zianmobs inside the world folder, so each world keeps its own
        // config, ledger and claims.
        server = value; root = server.getWorldPath(LevelResource.ROOT).resolve("data/zianmobs"); configFile = root.resolve("config.json");
        // The built-in defaults are passed as the fallback value for the read; originalConfig
        // keeps what was read so a backup can store it before any migration.
        Tuning.start(root); Config initial = defaults(); config = AtomicJson.read(configFile, Config.class, initial); Config originalConfig = config;
        // Each backup is written at most once, and only when the loaded schema is older than the
        // step it precedes, so a restart never overwrites an earlier backup.
        if (config.schema() < 7 && !StorageFiles.exists(root.resolve("config-before-consolidation-v7.json"))) AtomicJson.write(root.resolve("config-before-consolidation-v7.json"), config);
        if (config.schema() < 6 && !StorageFiles.exists(root.resolve("config-before-ordered-stages-v6.json"))) AtomicJson.write(root.resolve("config-before-ordered-stages-v6.json"), config);
        // Before schema 5, default mobs whose id starts with npc_ are added when absent; existing
        // entries with the same id are kept, and the schema number is left as it was.
        if (config.schema() < 5) { var added = new LinkedHashMap<>(config.mobs()); initial.mobs().forEach((id, m) -> { if (id.startsWith("npc_")) added.putIfAbsent(id, m); }); config = new Config(config.schema(), added, config.loot(), config.zones()); }
        // Schema 1 receives every default mob that it lacks and is stamped 7; for example a file
        // holding only snowbone gains the four cursed/oni mobs and all npc_ entries.
        if (config.schema() == 1) { var upgraded = new LinkedHashMap<>(config.mobs()); initial.mobs().forEach(upgraded::putIfAbsent); config = new Config(7, upgraded, config.loot(), config.zones()); }
        // ContentRetirement rewrites definitions that reference retired items and reports the
        // zones it disabled; comparing before with the result shows whether anything changed.
        var before = config; var retirement = ContentRetirement.migrate(before, ContentRetirement::itemTag); config = retirement.config();
        // The backup stores the config exactly as read, before the schema upgrades above, and is
        // written only if it does not exist yet.
        if (!before.equals(config)) { var backup = root.resolve("config-before-beta4.json"); if (!StorageFiles.exists(backup)) AtomicJson.write(backup, originalConfig); ZianMobs.LOGGER.info("Retired content migrated; disabled zones: {}", retirement.affectedZones()); }
        // Validation against the live registries happens after migration, so an unknown entity,
        // item, effect or dimension aborts start before anything else is written.
        config = new Config(7, config.mobs(), config.loot(), config.zones()); validateRegistry(config);
        // Zones disabled by retirement are merged into a persisted pending list before any
        // cancellation, so if the server stops partway, the next start still cancels them.
        var pendingPath = root.resolve("retired-zones-beta4-pending.json"); var pending = new HashSet<>(List.of(AtomicJson.read(pendingPath, String[].class, new String[0]))); pending.addAll(retirement.affectedZones()); AtomicJson.write(pendingPath, pending);
        // The migrated config is written back before the ledger and the claim journal are opened.
        AtomicJson.write(configFile, config); ledger = new EncounterLedger(root.resolve("encounters.json")); rewards = RewardJournal.open(root.resolve("claims.json"));
        // cancel also disables the zone and saves the config; the pending list is emptied only
        // after every listed zone has been handled.
        for (var id : pending) if (config.zones().containsKey(id)) cancel(config.zones().get(id)); AtomicJson.write(pendingPath, List.of());
        // Tagged mobs already loaded in any level are discarded when the freshly opened ledger
        // does not list them as live; the join listener covers mobs that load later.
        for (var world : server.getAllLevels()) for (var entity : world.getAllEntities()) if (entity instanceof Mob mob && (mob.getPersistentData().contains("ZianMobsRun") && !allowedEntity(mob))) mob.discard();
        ZianMobs.LOGGER.info("Zian Mobs zones loaded: {}", config.zones().size());
    } catch (Exception error) { config = null; ledger = null; rewards = null; ZianMobs.LOGGER.error("Zian Mobs zones disabled; existing files preserved", error); } }

    /**
     * Defaults: oni_brute is the only boss among the four listed mobs, with 50 health and 10
     * damage against 25 and 3 for the others; snowbone has 20 health, 3 damage and 0.2 knockback
     * resistance.
     */
    private static Config defaults() { Map<String, Definitions.MobSpec> mobs = new LinkedHashMap<>(); for (var id : List.of("cursed_one_forest", "cursed_one_ice", "cursed_one_crystal", "oni_brute")) mobs.put(id, new Definitions.MobSpec(id, id, "zianmobs:" + id, id.equals("oni_brute") ? 50 : 25, id.equals("oni_brute") ? 10 : 3, 0, 0, 0.7, List.of(), Map.of(), "", id.equals("oni_brute"))); mobs.put("snowbone", new Definitions.MobSpec("snowbone", "Snowbone · Vigía de la Escarcha", "zianmobs:snowbone", 20, 3, 0, 0, 0.2, List.of(), Map.of(), "", false));
        // Each NPC skin gets a combat_npc mob with 40 health, 6 damage and an iron sword in the
        // main hand, stored as an item tag string that item() parses.
        for (var skin : NpcProfiles.SKINS) { var id = "npc_" + skin.id(); mobs.put(id, new Definitions.MobSpec(id, skin.name(), "zianmobs:combat_npc", 40, 6, 0, 0, 0.0, List.of(), Map.of("mainhand", "{id:\"minecraft:iron_sword\",count:1}"), "", false)); }
        // No loot tables or zones ship by default, so nothing spawns until an admin creates a
        // zone.
        return new Config(7, mobs, Map.of(), Map.of()); }

    /**
     * Guard used by commands and entry points; it throws while start has not completed or after it
     * failed.
     */
    void ready() { if (config == null || ledger == null || rewards == null) throw new IllegalStateException("Zonas no disponibles; revisa el registro del servidor"); }
    private static String dimension(ServerPlayer player) { return player.serverLevel().dimension().location().toString(); }
    /**
     * Returns null for a dimension the server does not have; ResourceLocation.parse throws on a
     * malformed name.
     */
    private ServerLevel level(String name) { return server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(name))); }
    /**
     * For each mob spec a throwaway entity is created in the overworld only to check that it is a
     * Mob; it is never added to the world. Equipment and effect ids are also resolved here so that
     * prepare cannot fail on them later.
     */
    private void validateRegistry(Config next) { for (var spec : next.mobs().values()) { var id = ResourceLocation.parse(spec.entity()); if (!BuiltInRegistries.ENTITY_TYPE.containsKey(id)) throw new IllegalArgumentException("Entidad desconocida: " + id); if (!(BuiltInRegistries.ENTITY_TYPE.get(id).create(server.overworld()) instanceof Mob)) throw new IllegalArgumentException("Selecciona una entidad de tipo mob"); for (var equipment : spec.equipment().values()) if (item(equipment).isEmpty()) throw new IllegalArgumentException("Equipo desconocido"); for (var effect : spec.effects()) if (!BuiltInRegistries.MOB_EFFECT.containsKey(ResourceLocation.parse(effect.id()))) throw new IllegalArgumentException("Efecto desconocido"); }
        for (var zone : next.zones().values()) if (level(zone.dimension()) == null) throw new IllegalArgumentException("Dimensión desconocida: " + zone.dimension());
        // Manual-spawn points must lie inside their own zone; auto-spawn zones ignore their
        // points, so those are not checked.
        for (var zone : next.zones().values()) if (zone.enabled() && !zone.autoSpawn()) for (var point : zone.points()) if (!zone.contains(zone.dimension(), point.x(), point.y(), point.z())) throw new IllegalArgumentException("Punto fuera de la zona");
        // A loot entry's max may not exceed the item's stack size, because grant puts the rolled
        // count on a single stack.
        for (var spec : next.loot().values()) for (var entry : spec.entries()) { var stack = item(entry.item()); if (stack.isEmpty() || entry.max() > stack.getMaxStackSize()) throw new IllegalArgumentException("Objeto o cantidad inválidos"); } }
    void validateImport(Config next) { validateRegistry(next); }
    /**
     * The file is written before the in-memory config is replaced, so a failed validation or write
     * leaves the running config unchanged.
     */
    void save(Config next) throws Exception { validateRegistry(next); AtomicJson.write(configFile, next); config = next; }

    /**
     * Strict check used for joins and the start sweep: zone and run tags must match an ACTIVE run,
     * and the mob must be one of its spawns that is not yet defeated.
     */
    private boolean allowedEntity(Mob mob) { var run = ledger.get(mob.getPersistentData().getString("ZianMobsZone")); return run != null && run.phase() == EncounterLedger.Phase.ACTIVE && run.uuid().toString().equals(mob.getPersistentData().getString("ZianMobsRun")) && run.spawns().stream().anyMatch(s -> s.uuid().equals(mob.getUUID()) && !s.defeated()); }
    /**
     * Looser than allowedEntity: any phase and defeated spawns count, so death and drop handling
     * still recognise a mob whose slot was just marked defeated.
     */
    private boolean owned(LivingEntity entity) { var tag = entity.getPersistentData(); var run = ledger.get(tag.getString("ZianMobsZone")); return run != null && run.uuid().toString().equals(tag.getString("ZianMobsRun")) && run.spawns().stream().anyMatch(s -> s.uuid().equals(entity.getUUID())); }

    /**
     * mobs and slots are parallel lists in spawn order; the mobs are not in the world until
     * publish adds them.
     */
    private record PreparedWave(List<Mob> mobs, List<EncounterLedger.Spawn> slots) {}
    /**
     * Lets command bodies throw checked exceptions, which action turns into a failure message.
     */
    @FunctionalInterface private interface Action { void run() throws Exception; }

    /// Creates a complete wave without publishing it.
    private PreparedWave prepare(Definitions.ZoneSpec zone, int stage, UUID runId, int count, boolean pool, List<EncounterLedger.Spawn> current) {
        // Bounding boxes of still-living spawns from the current run seed the occupied list, so a
        // growth wave does not place new mobs on top of existing ones.
        var world = level(zone.dimension()); var prepared = new ArrayList<Mob>(); var slots = new ArrayList<EncounterLedger.Spawn>(); var team = zone.teamForStage(stage); var occupied = new ArrayList<AABB>(); for (var slot : current) if (!slot.defeated()) { var found = world.getEntity(slot.uuid()); if (found != null) occupied.add(found.getBoundingBox()); }
        // Pool stages draw a random team member for each mob; fixed stages take team members in
        // order, so count must not exceed the team size, which begin guarantees. If SafeZoneSpawn
        // finds no point, the whole wave is abandoned before anything is published.
        for (int i = 0; i < count; i++) { var name = team.get(pool ? world.random.nextInt(team.size()) : i); var spec = config.mobs().get(name); var entity = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(spec.entity())).create(world); if (!(entity instanceof Mob chosen)) throw new IllegalArgumentException("La entidad no es un mob"); var point = SafeZoneSpawn.find(world, zone, chosen, occupied); if (point == null) throw new IllegalStateException("No hay suelo seguro o puntos suficientes para toda la oleada"); occupied.add(chosen.getBoundingBox());
            // Persistence is required so the mobs are not despawned by distance, which would
            // otherwise look like a missing spawn to the tick scan.
            if (chosen instanceof CombatNpc npc) npc.configure(spec.id()); chosen.setPersistenceRequired(); chosen.setCustomName(Component.literal(spec.name()));
            // Base values are set only for attributes the entity type has; an attribute that is
            // absent is skipped silently.
            for (var attribute : Map.of(Attributes.MAX_HEALTH, spec.health(), Attributes.ATTACK_DAMAGE, spec.damage(), Attributes.ARMOR, spec.armor(), Attributes.ARMOR_TOUGHNESS, spec.toughness(), Attributes.KNOCKBACK_RESISTANCE, spec.knockback()).entrySet()) { var instance = chosen.getAttribute(attribute.getKey()); if (instance != null) instance.setBaseValue(attribute.getValue()); }
            // Health is set after MAX_HEALTH is raised; otherwise it would stay capped at the
            // type's default maximum.
            chosen.setHealth((float) spec.health()); for (var equipment : spec.equipment().entrySet()) chosen.setItemSlot(EquipmentSlot.byName(equipment.getKey()), item(equipment.getValue()));
            // Effect durations are stored in seconds and converted to ticks at 20 per second, so
            // 30 seconds becomes 600 ticks.
            for (var effect : spec.effects()) { var holder = BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.parse(effect.id())).orElseThrow(() -> new IllegalArgumentException("Efecto desconocido")); chosen.addEffect(new MobEffectInstance(holder, effect.seconds() * 20, effect.amplifier())); }
            // The run and zone tags are what owned, allowedEntity and the join filter read back,
            // and the spawn slot records the chosen point for leashing and for the missing-chunk
            // check.
            chosen.getPersistentData().putString("ZianMobsRun", runId.toString()); chosen.getPersistentData().putString("ZianMobsZone", zone.id()); prepared.add(chosen); slots.add(new EncounterLedger.Spawn(chosen.getUUID(), name, point, false)); }
        return new PreparedWave(prepared, slots);
    }

    /// Publishes prepared entities only after the run is recorded in the ledger.
    private void publish(Definitions.ZoneSpec zone, EncounterLedger.Run run, PreparedWave prepared) throws Exception { ledger.put(run); try { for (var mob : prepared.mobs()) if (!level(zone.dimension()).addFreshEntity(mob)) throw new IllegalStateException("Aparición rechazada"); } catch (Exception error) { ledger.put(new EncounterLedger.Run(run.uuid(), zone.id(), run.wave(), EncounterLedger.Phase.REVIEW, 0, run.spawns(), run.players(), run.baseMobs(), run.scaledPlayers())); throw error; } }

    /**
     * stage is 1-based; a new encounter passes 1 and a fresh UUID, and a later stage reuses the
     * run UUID.
     */
    private void begin(Definitions.ZoneSpec zone, Set<UUID> players, int stage, UUID runId) throws Exception {
        // Only staged zones can use POOL population; a zone without stages always spawns its fixed
        // team.
        boolean pool = zone.stages() != null && zone.stages().get(stage - 1).population() == Definitions.Population.POOL;
        // A pool wave picks a base of 1 to 3 mobs and scales it with the player count through
        // ZonePopulation.target, counting at least one player; a fixed wave spawns its whole team.
        int base = pool ? 1 + level(zone.dimension()).random.nextInt(3) : 0; int count = pool ? ZonePopulation.target(base, Math.max(1, players.size())) : zone.teamForStage(stage).size();
        // With manual spawning, each mob needs its own point, so a pool wave is capped at the
        // number of points.
        if (pool && !zone.autoSpawn()) count = Math.min(count, zone.points().size());
        var prepared = prepare(zone, stage, runId, count, pool, List.of());
        // A fixed wave stores base 0 and 0 scaled players, so the growth check in the tick never
        // applies to it.
        publish(zone, new EncounterLedger.Run(runId, zone.id(), stage, EncounterLedger.Phase.ACTIVE, 0, prepared.slots(), players, base, pool ? Math.max(1, players.size()) : 0), prepared);
        // Announced only after publish succeeds; a failed spawn throws before reaching this line.
        announce(zone, zone.stageLabel(stage) + " · ¡Comienza el combate!");
    }

    /**
     * Adds mobs to an active pool wave when more players are present than it was scaled for,
     * returning the run as stored.
     */
    private EncounterLedger.Run grow(Definitions.ZoneSpec zone, EncounterLedger.Run run, Set<UUID> players) throws Exception {
        int target = ZonePopulation.target(run.baseMobs(), Math.max(1, players.size()));
        // The target is compared with every spawn, defeated ones included, so mobs already killed
        // count toward the new size; for example base 2 scaled up to a target of 5 with 4 spawns
        // adds 1.
        if (!zone.autoSpawn()) target = Math.min(target, zone.points().size()); int extra = target - run.spawns().size();
        if (extra <= 0) return run;
        // Existing spawns are passed so the new mobs avoid the bounding boxes of those still
        // alive.
        var prepared = prepare(zone, run.wave(), run.uuid(), extra, true, run.spawns());
        var slots = new ArrayList<>(run.spawns()); slots.addAll(prepared.slots()); var participants = new LinkedHashSet<>(run.players()); participants.addAll(players);
        // Players who left stay in the participant set; scaledPlayers becomes the current count so
        // growth repeats only when even more players arrive.
        var next = new EncounterLedger.Run(run.uuid(), zone.id(), run.wave(), EncounterLedger.Phase.ACTIVE, 0, slots, participants, run.baseMobs(), players.size());
        publish(zone, next, prepared); return next;
    }

    /**
     * Runs only for the server that started this instance and only while the ledger is open.
     */
    private void tick(ServerTickEvent.Post event) { if (event.getServer() != server || ledger == null) return;
        // The queue is copied and then cleared; a queued mob that is still alive at the end of the
        // tick is dropped without reward.
        for (var death : List.copyOf(deaths)) if (!death.mob().isAlive()) died(death); deaths.clear();
        // Preview rendering runs every 10 ticks, separate from the 20-tick zone scan below.
        if (++ticks % 10 == 0) previews.tick(server);
        // Every 20 ticks each online player's main, armor and offhand stacks pass through
        // Tuning.update, and the inventory menu is re-synced to the client.
        if (ticks % 20 != 0) return; for (var player : server.getPlayerList().getPlayers()) { for (var stack : player.getInventory().items) Tuning.update(stack); for (var stack : player.getInventory().armor) Tuning.update(stack); for (var stack : player.getInventory().offhand) Tuning.update(stack); player.inventoryMenu.broadcastChanges(); } var now = System.currentTimeMillis();
        holograms.update(server, config, ledger, now, Tuning.current.settings().zones());
        // Bars whose entity is gone or dead in every level are removed; the survivors lose all
        // viewers so that this scan re-adds only the players currently in their zone.
        bars.entrySet().removeIf(entry -> { for (var world : server.getAllLevels()) { var found = world.getEntity(entry.getKey()); if (found instanceof LivingEntity living && living.isAlive()) return false; } entry.getValue().removeAllPlayers(); return true; }); bars.values().forEach(ServerBossEvent::removeAllPlayers);
        // A player counts for a zone only when alive, not in creative or spectator mode, and
        // inside the zone's bounds in the same dimension. Exceptions are caught per zone, so one
        // failing zone does not stop the others.
        for (var zone : config.zones().values()) if (zone.enabled() && Tuning.current.settings().zones()) try { var players = server.getPlayerList().getPlayers().stream().filter(player -> !player.isCreative() && !player.isSpectator() && player.isAlive() && zone.contains(dimension(player), player.getX(), player.getY(), player.getZ())).map(Entity::getUUID).collect(Collectors.toCollection(LinkedHashSet::new));
            // Zones without qualifying players are left untouched, so pauses and respawn timers
            // advance only on the clock.
            if (players.isEmpty()) continue; var run = ledger.get(zone.id());
            // A new encounter starts when no run exists or a finished or cancelled run's cooldown
            // has passed, unless a recent failure set a retry time; the catch below sets that time
            // 10 seconds ahead.
            if (run == null || ((run.phase() == EncounterLedger.Phase.COMPLETE || run.phase() == EncounterLedger.Phase.CANCELLED) && now >= run.readyAt())) { if (now >= retry.getOrDefault(zone.id(), 0L)) begin(zone, players, 1, UUID.randomUUID()); continue; }
            // A WAITING run moves to its next stage under the same UUID once its pause is over;
            // REVIEW and other phases are left alone until an admin acts.
            if (run.phase() == EncounterLedger.Phase.WAITING && now >= run.readyAt() && now >= retry.getOrDefault(zone.id(), 0L)) { begin(zone, players, run.wave() + 1, run.uuid()); continue; } if (run.phase() != EncounterLedger.Phase.ACTIVE) continue;
            // Players who entered during the run are merged into the participant set and
            // persisted, because completion loot is granted to participants.
            if (run.baseMobs() > 0 && players.size() > run.scaledPlayers() && now >= retry.getOrDefault(zone.id(), 0L)) run = grow(zone, run, players); var participants = new LinkedHashSet<>(run.players()); participants.addAll(players); if (!participants.equals(run.players())) { run = new EncounterLedger.Run(run.uuid(), run.zone(), run.wave(), run.phase(), run.readyAt(), run.spawns(), participants, run.baseMobs(), run.scaledPlayers()); ledger.put(run); }
            var world = level(zone.dimension());
            // A spawn whose entity cannot be found while its chunk is loaded increments a counter;
            // at 5 scans, about 100 ticks, the run moves to REVIEW. The counter is cleared
            // whenever the entity is found, and is not increased while the chunk is unloaded.
            for (var slot : run.spawns()) if (!slot.defeated()) { var entity = world.getEntity(slot.uuid()); if (entity == null) { var anchor = BlockPos.containing(slot.point().x(), slot.point().y(), slot.point().z()); if (world.hasChunkAt(anchor) && missing.merge(slot.uuid(), 1, Integer::sum) >= 5) ledger.put(new EncounterLedger.Run(run.uuid(), run.zone(), run.wave(), EncounterLedger.Phase.REVIEW, 0, run.spawns(), run.players(), run.baseMobs(), run.scaledPlayers())); continue; } missing.remove(slot.uuid());
                // Bars are shown only for boss templates and only to players currently in the
                // zone; progress is health over max health clamped to 0..1, so 30 of 120 shows
                // 0.25.
                if (entity instanceof LivingEntity living && Tuning.current.settings().bossbars() && config.mobs().get(slot.template()).boss()) { var bar = bars.computeIfAbsent(entity.getUUID(), uuid -> new ServerBossEvent(Component.literal(config.mobs().get(slot.template()).name()), BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS)); bar.setProgress(Math.max(0, Math.min(1, living.getHealth() / living.getMaxHealth()))); for (var id : players) { var player = server.getPlayerList().getPlayer(id); if (player != null) bar.addPlayer(player); } }
                // When leashing is on, a spawn that leaves the zone's bounds is teleported back to
                // its recorded spawn point.
                if (Tuning.current.settings().leash() && !zone.contains(zone.dimension(), entity.getX(), entity.getY(), entity.getZ())) entity.teleportTo(slot.point().x(), slot.point().y(), slot.point().z()); }
        } catch (Exception error) { retry.put(zone.id(), now + 10_000); ZianMobs.LOGGER.error("Zone {} needs review", zone.id(), error); } }

    /**
     * Ignores deaths of mobs not tracked by the ledger, of runs no longer ACTIVE, or of slots
     * already marked defeated, so a repeated death event grants nothing twice.
     */
    private void died(Death death) { var mob = death.mob(); if (!owned(mob)) return; var zoneId = mob.getPersistentData().getString("ZianMobsZone"); var zone = config.zones().get(zoneId); var run = ledger.get(zoneId); if (zone == null || run.phase() != EncounterLedger.Phase.ACTIVE) return; var slot = run.spawns().stream().filter(entry -> entry.uuid().equals(mob.getUUID())).findFirst().orElseThrow(); if (slot.defeated()) return;
        // Mob loot goes only to a killing player; the key mob.<uuid> keeps it to a single claim
        // even if this runs again.
        try { var spec = config.mobs().get(slot.template()); if (death.killer() != null && !spec.loot().isEmpty()) grant(death.killer().getUUID(), "mob." + mob.getUUID(), spec.loot(), mob.blockPosition(), mob.level() instanceof ServerLevel world ? world : server.overworld());
            // The encounter completes when this is the last stage and every other spawn is already
            // defeated. Completion loot goes to each participant who is alive, not in creative or
            // spectator mode, and inside the zone right now; participants who left receive
            // nothing.
            var complete = run.wave() >= zone.totalStages() && run.spawns().stream().allMatch(entry -> entry.defeated() || entry.uuid().equals(mob.getUUID())); if (complete && !zone.completionLoot().isEmpty()) for (var id : run.players()) { var player = server.getPlayerList().getPlayer(id); if (player != null && player.isAlive() && !player.isCreative() && !player.isSpectator() && zone.contains(dimension(player), player.getX(), player.getY(), player.getZ())) grant(id, "zone." + run.uuid(), zone.completionLoot(), mob.blockPosition(), level(zone.dimension())); }
            // The ledger decides the next phase; a pause announcement names the next stage with
            // its countdown, and completion names the respawn wait.
            if (ledger.defeated(zoneId, run.uuid(), mob.getUUID(), zone.totalStages(), zone.pauseSeconds(), zone.respawnSeconds(), System.currentTimeMillis())) { var next = ledger.get(zoneId); if (next.phase() == EncounterLedger.Phase.WAITING) announce(zone, zone.stageLabel(run.wave()) + " superada · " + zone.stageLabel(run.wave() + 1) + " en " + ZoneStatus.countdown(zone.pauseSeconds() * 1000L)); else if (next.phase() == EncounterLedger.Phase.COMPLETE) announce(zone, "¡Encuentro completado! Todas las etapas superadas · disponible en " + ZoneStatus.countdown(zone.respawnSeconds() * 1000L)); }
        } catch (Exception error) { try { ledger.put(new EncounterLedger.Run(run.uuid(), run.zone(), run.wave(), EncounterLedger.Phase.REVIEW, 0, run.spawns(), run.players())); } catch (Exception suppressed) { error.addSuppressed(suppressed); } ZianMobs.LOGGER.error("Encounter reward preserved for review", error); } }

    /**
     * Sent both to chat and to the action bar, and only to living non-spectators inside the zone.
     */
    private void announce(Definitions.ZoneSpec zone, String message) { var text = Component.literal(zone.name() + " · " + message).withStyle(ChatFormatting.GOLD); for (var player : server.getPlayerList().getPlayers()) if (player.isAlive() && !player.isSpectator() && zone.contains(dimension(player), player.getX(), player.getY(), player.getZ())) { player.sendSystemMessage(text); player.displayClientMessage(text, true); } }

    /**
     * Parses an item tag string with the server's registries and applies Tuning.update; any parse
     * failure becomes an IllegalArgumentException.
     */
    ItemStack item(String text) { try { var stack = ItemStack.parseOptional(server.registryAccess(), TagParser.parseTag(text)); Tuning.update(stack); return stack; } catch (Exception error) { throw new IllegalArgumentException("Objeto ilegible", error); } }

    /**
     * The reward is reserved at most once per player and key: if a claim already exists it is only
     * delivered again. Keys are "mob.<mob uuid>" and "zone.<run uuid>". The claim id is a
     * name-based UUID of the player and the key, so the same player and key always map to the same id.
     */
    private void grant(UUID player, String key, String preset, BlockPos pos, ServerLevel world) throws Exception { var old = rewards.latest(player, key);
        // Items are rolled only when no claim exists yet; otherwise the stored claim is delivered
        // again, so a retry never rolls new items.
        if (old == null) { var loot = config.loot().get(preset); var stacks = new ArrayList<ItemStack>(); var random = new SecureRandom();
            // A vanilla loot table is rolled with the CHEST parameter set at the centre of the
            // death position, shuffled, then trimmed to the rolls count; for example 5 stacks with
            // rolls 2 keeps 2 random ones.
            if (!loot.table().isEmpty()) { var table = server.reloadableRegistries().getLootTable(ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.parse(loot.table()))); var params = new LootParams.Builder(world).withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos)).create(LootContextParamSets.CHEST); stacks.addAll(table.getRandomItems(params)); Collections.shuffle(stacks, random); if (stacks.size() > loot.rolls()) stacks.subList(loot.rolls(), stacks.size()).clear(); }
            else for (var entry : loot.independent() ? WeightedLoot.independent(loot.entries(), random) : WeightedLoot.select(loot.entries(), loot.rolls(), random)) { var stack = item(entry.item()); stack.setCount(entry.min() + random.nextInt(entry.max() - entry.min() + 1)); stacks.add(stack); }
            // A selection table that yields nothing fails, and died then moves the run to REVIEW
            // rather than granting an empty claim.
            if (stacks.isEmpty() && !loot.independent()) throw new IllegalStateException("La tabla no produce objetos");
            // Items are stored as tag strings. The claim id is derived from player and key, so a
            // second reservation maps to the same id, and the claim is re-read from the journal
            // before a delivery is attempted for an online player.
            var items = stacks.stream().map(stack -> stack.save(server.registryAccess()).toString()).toList(); rewards.reserveAt(player, key, new RewardDefinition("", 0, items), System.currentTimeMillis(), UUID.nameUUIDFromBytes((player + ":" + key).getBytes(StandardCharsets.UTF_8)), loot.independent()); old = rewards.latest(player, key); } var online = server.getPlayerList().getPlayer(player); if (online != null) deliver(online, old.id()); }

    /**
     * Sums the free room for this stack across the 36 main and hotbar slots, where an empty slot
     * counts as a full stack; needing 10 with a slot at 60 of 64 and then an empty slot gives 4 +
     * 64, which fits.
     */
    private boolean fits(ServerPlayer player, ItemStack stack) { int space = 0; for (int i = 0; i < 36; i++) { var slot = player.getInventory().getItem(i); space += slot.isEmpty() ? stack.getMaxStackSize() : ItemStack.isSameItemSameComponents(slot, stack) ? Math.max(0, slot.getMaxStackSize() - slot.getCount()) : 0; if (space >= stack.getCount()) return true; } return false; }
    /**
     * Retired items are moved to review before delivery, so they are never handed out.
     */
    private void deliver(ServerPlayer player, UUID claim) throws Exception { reviewRetired(player.getUUID()); RewardDelivery.deliver(rewards, player.getUUID(), claim, new RewardDelivery.Port() {
        // Returns null when the part can be delivered, otherwise a reason code: dead or removed
        // player, unparsable item, or not enough inventory room.
        public String unavailable(RewardClaim.Part part) { if (!(player.isAlive() && !player.isRemoved())) return "player_unavailable"; var stack = item(part.data()); return stack.isEmpty() ? "invalid_item" : fits(player, stack) ? null : "inventory_full"; }
        // Any leftover after inventory add is UNCERTAIN. Otherwise the player file is saved,
        // forced to disk, re-read with an 8 MiB limit, and APPLIED is returned only if its
        // Inventory tag matches what was just written.
        public RewardDelivery.Result apply(RewardClaim.Part part) throws Exception { var stack = item(part.data()); player.getInventory().add(stack); if (!stack.isEmpty()) return RewardDelivery.Result.UNCERTAIN; player.getInventory().setChanged(); player.inventoryMenu.broadcastChanges(); var expected = player.saveWithoutId(new CompoundTag()).get("Inventory"); server.getPlayerList().save(player); var saved = server.getWorldPath(LevelResource.PLAYER_DATA_DIR).resolve(player.getUUID() + ".dat"); try (var channel = FileChannel.open(saved, StandardOpenOption.WRITE)) { channel.force(true); } return expected.equals(NbtIo.readCompressed(saved, NbtAccounter.create(8_388_608)).get("Inventory")) ? RewardDelivery.Result.APPLIED : RewardDelivery.Result.UNCERTAIN; }
    }); var value = rewards.get(player.getUUID(), claim); player.sendSystemMessage(Component.literal(value.complete() ? "Zian Mobs: recompensa entregada." : value.review() ? "Entrega en revisión; no se repetirá automáticamente." : "Recompensa pendiente: libera espacio y usa /zianmobs pending.")); }

    /**
     * Wraps each command body: ready() first, then the action; any exception becomes a failure
     * message and result 0.
     */
    private int action(CommandSourceStack source, Action action) { try { ready(); action.run(); source.sendSuccess(() -> Component.literal("Zian Mobs: operación completada."), false); return 1; } catch (Exception error) { source.sendFailure(Component.literal(error.getMessage() == null ? "Operación rechazada" : error.getMessage())); return 0; } }
    private static String word(CommandContext<CommandSourceStack> c, String name) { return StringArgumentType.getString(c, name); }
    /**
     * Suggestions are empty while config is null, so completing an argument does not fail when
     * zones are disabled.
     */
    private RequiredArgumentBuilder<CommandSourceStack, String> arg(String name, Supplier<Set<String>> values) { return Commands.argument(name, StringArgumentType.word()).suggests((c, builder) -> SharedSuggestionProvider.suggest(config == null ? Set.of() : values.get(), builder)); }

    private void commands(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The base command has no permission requirement; players with admin permission get the
        // admin screen, and anyone else gets a usage line.
        var root = Commands.literal("zianmobs").requires(source -> true).executes(c -> { var sender = c.getSource().getEntity(); if (sender instanceof ServerPlayer player && MobsPermissions.allows(player, "admin")) admin.request(player, "home", ""); else c.getSource().sendSuccess(() -> Component.literal("Zian Mobs · /zianmobs pending · Administración: mob, loot, zone, reload"), false); return 1; });
        root.then(Commands.literal("rewards").requires(source -> MobsPermissions.allows(source, "loot")).executes(c -> { PersonalRewards.open(c.getSource().getPlayerOrException()); return 1; }));
        // Retries every incomplete claim of the calling player; deliver reports the outcome of
        // each claim.
        root.then(Commands.literal("pending").requires(source -> MobsPermissions.allows(source, "loot")).executes(c -> action(c.getSource(), () -> { var player = c.getSource().getPlayerOrException(); for (var claim : rewards.forPlayer(player.getUUID())) if (!claim.complete()) deliver(player, claim.id()); })));
        // Reload is refused while any run is ACTIVE or WAITING; the file is read back with the
        // current config as the fallback value and replaces it only after validation.
        root.then(Commands.literal("reload").requires(source -> MobsPermissions.allows(source, "admin")).executes(c -> action(c.getSource(), () -> { if (ledger.all().stream().anyMatch(run -> run.phase() == EncounterLedger.Phase.ACTIVE || run.phase() == EncounterLedger.Phase.WAITING)) throw new IllegalStateException("Cancela los encuentros activos antes de recargar"); var next = AtomicJson.read(configFile, Config.class, config); validateRegistry(next); config = next; })));
        root.then(Commands.literal("mob").requires(source -> MobsPermissions.allows(source, "admin"))
                .then(Commands.literal("list").executes(c -> action(c.getSource(), () -> c.getSource().sendSuccess(() -> Component.literal(String.join(", ", config.mobs().keySet())), false))))
                .then(Commands.literal("loot").then(arg("mob", () -> config.mobs().keySet()).then(arg("loot", () -> config.loot().keySet()).executes(c -> action(c.getSource(), () -> { var id = word(c, "mob"); var s = Objects.requireNonNull(config.mobs().get(id), "Mob inexistente"); var next = new LinkedHashMap<>(config.mobs()); next.put(id, new Definitions.MobSpec(s.id(), s.name(), s.entity(), s.health(), s.damage(), s.armor(), s.toughness(), s.knockback(), s.effects(), s.equipment(), word(c, "loot"), s.boss())); save(new Config(7, next, config.loot(), config.zones())); }))))));
        // A table created from the held item has one entry with weight 100, category MOB and one
        // roll, and the held count serves as both min and max; add appends a further entry with
        // the given weight and keeps the table's other settings.
        root.then(Commands.literal("loot").requires(source -> MobsPermissions.allows(source, "admin"))
                .then(Commands.literal("create").then(Commands.argument("id", StringArgumentType.word()).executes(c -> action(c.getSource(), () -> { var id = word(c, "id"); if (config.loot().containsKey(id)) throw new IllegalArgumentException("Loot ya existente; usa add"); var item = c.getSource().getPlayerOrException().getMainHandItem(); if (item.isEmpty()) throw new IllegalArgumentException("Sostén el objeto que quieres entregar"); var next = new LinkedHashMap<>(config.loot()); next.put(id, new Definitions.LootSpec(id, "MOB", 1, List.of(new Definitions.LootEntry(item.copyWithCount(1).save(server.registryAccess()).toString(), 100, item.getCount(), item.getCount())), "")); save(new Config(7, config.mobs(), next, config.zones())); }))))
                .then(Commands.literal("add").then(arg("id", () -> config.loot().keySet()).then(Commands.argument("weight", IntegerArgumentType.integer(1, 10_000)).executes(c -> action(c.getSource(), () -> { var id = word(c, "id"); var previous = Objects.requireNonNull(config.loot().get(id), "Loot inexistente"); var item = c.getSource().getPlayerOrException().getMainHandItem(); if (item.isEmpty()) throw new IllegalArgumentException("Sostén un objeto"); var entries = new ArrayList<>(previous.entries()); entries.add(new Definitions.LootEntry(item.copyWithCount(1).save(server.registryAccess()).toString(), IntegerArgumentType.getInteger(c, "weight"), item.getCount(), item.getCount())); var next = new LinkedHashMap<>(config.loot()); next.put(id, new Definitions.LootSpec(id, previous.category(), previous.rolls(), entries, previous.table(), previous.independent())); save(new Config(7, config.mobs(), next, config.zones())); }))))));

        var zones = Commands.literal("zone").requires(source -> MobsPermissions.allows(source, "admin"));
        // A new zone is centred on the player with the given radius on both horizontal axes,
        // extends 4 above and 2 below, and starts disabled with one wave, a 5 s pause, a 60 s
        // respawn and its id as its name.
        zones.then(Commands.literal("create").then(Commands.argument("id", StringArgumentType.word()).then(arg("mob", () -> config.mobs().keySet()).then(Commands.argument("radius", IntegerArgumentType.integer(2, 64)).executes(c -> action(c.getSource(), () -> { var id = word(c, "id"); if (config.zones().containsKey(id)) throw new IllegalArgumentException("Zona ya existente"); var p = c.getSource().getPlayerOrException(); var center = point(p); var radius = IntegerArgumentType.getInteger(c, "radius"); var bounds = CenteredZone.bounds(center, radius, radius, 4, 2); var next = new LinkedHashMap<>(config.zones()); next.put(id, new Definitions.ZoneSpec(id, dimension(p), bounds.first(), bounds.second(), List.of(), List.of(word(c, "mob")), 1, 5, 60, "", false, center, radius, radius, 4, 2, id)); save(new Config(7, config.mobs(), config.loot(), next)); }))))));
        // The point is the player's position and facing, and must lie inside the zone.
        zones.then(Commands.literal("point").then(arg("id", () -> config.zones().keySet()).executes(c -> action(c.getSource(), () -> { var z = zone(word(c, "id")); requireIdle(z); var p = c.getSource().getPlayerOrException(); if (!z.contains(dimension(p), p.getX(), p.getY(), p.getZ())) throw new IllegalArgumentException("El punto debe estar dentro de su zona"); var points = new ArrayList<>(z.points()); points.add(point(p)); putZone(copy(z, points, z.enabled(), z.waves(), z.pauseSeconds(), z.respawnSeconds(), z.completionLoot())); }))));
        // The loop builds both the enable and the disable subcommand, each capturing its own flag.
        for (var enabled : List.of(true, false)) zones.then(Commands.literal(enabled ? "enable" : "disable").then(arg("id", () -> config.zones().keySet()).executes(c -> action(c.getSource(), () -> { var z = zone(word(c, "id")); requireIdle(z); putZone(copy(z, z.points(), enabled, z.waves(), z.pauseSeconds(), z.respawnSeconds(), z.completionLoot())); }))));
        zones.then(Commands.literal("loot").then(arg("id", () -> config.zones().keySet()).then(arg("loot", () -> config.loot().keySet()).executes(c -> action(c.getSource(), () -> { var z = zone(word(c, "id")); requireIdle(z); putZone(copy(z, z.points(), z.enabled(), z.waves(), z.pauseSeconds(), z.respawnSeconds(), word(c, "loot"))); })))));
        // Argument ranges: 1 to 16 waves, a 1 to 3600 s pause, a 10 to 2592000 s respawn; copy
        // refuses a change to the wave count on staged zones.
        zones.then(Commands.literal("times").then(arg("id", () -> config.zones().keySet()).then(Commands.argument("waves", IntegerArgumentType.integer(1, 16)).then(Commands.argument("pause", IntegerArgumentType.integer(1, 3600)).then(Commands.argument("respawn", IntegerArgumentType.integer(10, 2_592_000)).executes(c -> action(c.getSource(), () -> { var z = zone(word(c, "id")); requireIdle(z); putZone(copy(z, z.points(), z.enabled(), IntegerArgumentType.getInteger(c, "waves"), IntegerArgumentType.getInteger(c, "pause"), IntegerArgumentType.getInteger(c, "respawn"), z.completionLoot())); })))))));
        // Suggestions list none plus every boss-flagged mob; none clears the boss.
        zones.then(Commands.literal("boss").then(arg("id", () -> config.zones().keySet()).then(arg("boss", () -> { var ids = new LinkedHashSet<String>(); ids.add("none"); config.mobs().values().stream().filter(Definitions.MobSpec::boss).map(Definitions.MobSpec::id).forEach(ids::add); return ids; }).executes(c -> action(c.getSource(), () -> { var zone = zone(word(c, "id")); requireIdle(zone); putZone(zone.plan(word(c, "boss").equals("none") ? "" : word(c, "boss"), zone.waveTeams())); })))));
        // The team list is padded with empty teams up to the given wave; with 1 team and wave 3,
        // two empty lists are added and index 2 is set. The word default stores an empty team for
        // that wave.
        zones.then(Commands.literal("wave").then(arg("id", () -> config.zones().keySet()).then(Commands.argument("wave", IntegerArgumentType.integer(1, 16)).then(Commands.argument("mobs", StringArgumentType.greedyString()).suggests((c, builder) -> suggestTeam(builder)).executes(c -> action(c.getSource(), () -> { var zone = zone(word(c, "id")); requireIdle(zone); var n = IntegerArgumentType.getInteger(c, "wave"); var teams = new ArrayList<>(zone.waveTeams()); while (teams.size() < n) teams.add(List.of()); teams.set(n - 1, word(c, "mobs").equals("default") ? List.of() : Arrays.stream(word(c, "mobs").split("[, ]+")).filter(v -> !v.isBlank()).toList()); putZone(zone.plan(zone.boss(), teams)); }))))));
        // The remaining wait is rounded up to whole seconds: 1500 ms gives (1500 + 999) / 1000 =
        // 2.
        zones.then(Commands.literal("status").then(arg("id", () -> config.zones().keySet()).executes(c -> action(c.getSource(), () -> { var z = zone(word(c, "id")); var run = ledger.get(z.id()); c.getSource().sendSuccess(() -> Component.literal(z.id() + " · " + (z.enabled() ? "activada" : "desactivada") + " · " + (run == null ? "sin encuentro" : run.phase() + " · espera " + Math.max(0, (run.readyAt() - System.currentTimeMillis() + 999) / 1000) + " s")), false); }))));
        // Marks the run CANCELLED, discards only entities still tagged with this run, then
        // disables the zone so it does not restart at once.
        zones.then(Commands.literal("cancel").then(arg("id", () -> config.zones().keySet()).executes(c -> action(c.getSource(), () -> { var z = zone(word(c, "id")); var run = ledger.get(z.id()); if (run != null) { ledger.put(new EncounterLedger.Run(run.uuid(), run.zone(), run.wave(), EncounterLedger.Phase.CANCELLED, 0, run.spawns(), run.players())); for (var slot : run.spawns()) { var entity = level(z.dimension()).getEntity(slot.uuid()); if (entity != null && entity.getPersistentData().getString("ZianMobsRun").equals(run.uuid().toString())) entity.discard(); } } putZone(copy(z, z.points(), false, z.waves(), z.pauseSeconds(), z.respawnSeconds(), z.completionLoot())); }))));
        // A second mob literal; Brigadier merges children with the same name, so these subcommands
        // join the mob command registered above.
        var mobAdmin = Commands.literal("mob").requires(source -> MobsPermissions.allows(source, "admin"));
        // A new mob starts with 25 health, 3 damage, no armor, no equipment or loot, and is not a
        // boss; save rejects an unknown entity id.
        mobAdmin.then(Commands.literal("create").then(Commands.argument("id", StringArgumentType.word()).then(Commands.argument("entity", StringArgumentType.greedyString()).suggests((c, builder) -> SharedSuggestionProvider.suggest(BuiltInRegistries.ENTITY_TYPE.keySet().stream().map(Object::toString), builder)).executes(c -> action(c.getSource(), () -> { var id = word(c, "id"); if (config.mobs().containsKey(id)) throw new IllegalArgumentException("Mob ya existente"); var next = new LinkedHashMap<>(config.mobs()); next.put(id, new Definitions.MobSpec(id, id, word(c, "entity"), 25, 3, 0, 0, 0, List.of(), Map.of(), "", false)); save(new Config(7, next, config.loot(), config.zones())); })))));
        // Only health, damage and armor change here; every other field is copied from the old
        // spec.
        mobAdmin.then(Commands.literal("attributes").then(arg("id", () -> config.mobs().keySet()).then(Commands.argument("health", DoubleArgumentType.doubleArg(1, 1024)).then(Commands.argument("damage", DoubleArgumentType.doubleArg(0, 128)).then(Commands.argument("armor", DoubleArgumentType.doubleArg(0, 30)).executes(c -> action(c.getSource(), () -> { var id = word(c, "id"); var old = Objects.requireNonNull(config.mobs().get(id), "Mob inexistente"); var next = new LinkedHashMap<>(config.mobs()); next.put(id, new Definitions.MobSpec(old.id(), old.name(), old.entity(), DoubleArgumentType.getDouble(c, "health"), DoubleArgumentType.getDouble(c, "damage"), DoubleArgumentType.getDouble(c, "armor"), old.toughness(), old.knockback(), old.effects(), old.equipment(), old.loot(), old.boss())); save(new Config(7, next, config.loot(), config.zones())); })))))));
        // Only zones without stages accept a flat team; staged zones are edited through the admin
        // screen.
        zones.then(Commands.literal("team").then(arg("id", () -> config.zones().keySet()).then(Commands.argument("mobs", StringArgumentType.greedyString()).suggests((c, builder) -> suggestTeam(builder)).executes(c -> action(c.getSource(), () -> { var z = zone(word(c, "id")); requireIdle(z); if (z.stages() != null) throw new IllegalArgumentException("Edita las criaturas de cada etapa desde Zonas → Encuentro"); var team = Arrays.stream(word(c, "mobs").split("[, ]+")).filter(v -> !v.isBlank()).toList(); putZone(new Definitions.ZoneSpec(z.id(), z.dimension(), z.first(), z.second(), z.points(), team, z.waves(), z.pauseSeconds(), z.respawnSeconds(), z.completionLoot(), z.enabled(), z.center(), z.radiusX(), z.radiusZ(), z.above(), z.below(), z.name(), z.boss(), z.waveTeams(), z.stages(), z.autoSpawn())); })))));

        var review = Commands.literal("review").requires(source -> MobsPermissions.allows(source, "admin"));
        // Lists each incomplete claim of the named player with its readable reference, stored
        // player name, source and parts.
        review.then(arg("player", () -> new LinkedHashSet<>(Arrays.asList(server.getPlayerNames()))).executes(c -> action(c.getSource(), () -> { var owner = CompanionAccessCommands.target(c.getSource(), word(c, "player")); for (var claim : rewards.forPlayer(owner)) if (!claim.complete()) c.getSource().sendSuccess(() -> Component.literal(reference(owner, claim.id()) + " · " + server.getProfileCache().get(owner).map(GameProfile::getName).orElse("Jugador sin conexión") + " · " + claim.trainer() + " · " + claim.parts()), false); })));
        var resolve = Commands.literal("resolve").requires(source -> MobsPermissions.allows(source, "admin"));
        // Suggestions hide lookup errors by returning no entries. The admin's UUID is recorded, or
        // the all-zero UUID for a non-entity source; the part is given 1-based and stored 0-based,
        // and only the part is marked resolved while no items are added.
        resolve.then(arg("player", () -> new LinkedHashSet<>(Arrays.asList(server.getPlayerNames()))).then(Commands.argument("claim", StringArgumentType.word()).suggests((c, builder) -> { try { var owner = CompanionAccessCommands.target(c.getSource(), word(c, "player")); return SharedSuggestionProvider.suggest(rewards.forPlayer(owner).stream().filter(claim -> !claim.complete()).map(claim -> reference(owner, claim.id())), builder); } catch (RuntimeException error) { return builder.buildFuture(); } }).then(Commands.argument("part", IntegerArgumentType.integer(1, 32)).then(Commands.argument("evidence", StringArgumentType.greedyString()).executes(c -> action(c.getSource(), () -> { var owner = CompanionAccessCommands.target(c.getSource(), word(c, "player")); var claim = resolveReference(CompanionAccessCommands.target(c.getSource(), word(c, "player")), word(c, "claim")); var actor = c.getSource().getEntity() == null ? new UUID(0, 0) : c.getSource().getEntity().getUUID(); rewards.resolve(owner, claim, IntegerArgumentType.getInteger(c, "part") - 1, actor, "confirmed_compensated", word(c, "evidence")); ZianMobs.LOGGER.info("Reward review acknowledged owner={} claim={} admin={}", owner, claim, actor); c.getSource().sendSuccess(() -> Component.literal("Entrega marcada como revisada. Este comando no añade objetos; confirma antes la compensación."), true); }))))));

        // The sub-trees are attached to root before a single register call, so all of them appear
        // under one command.
        root.then(review); root.then(resolve); root.then(mobAdmin); root.then(zones); dispatcher.register(root); }

    /**
     * Used for claims chosen from the personal rewards screen; completed claims and claims in
     * review cannot be delivered again from there.
     */
    void claimPersonal(ServerPlayer player, UUID claim) throws Exception { ready(); var value = rewards.get(player.getUUID(), claim); if (value == null || value.complete() || value.review()) throw new IllegalArgumentException("Premio no disponible para reclamar"); deliver(player, claim); }

    void reviewRetired(UUID owner) throws Exception {
        // Each pending item part with retired content goes through APPLYING to REVIEW_REQUIRED,
        // leaving delivery blocked until an admin resolves it.
        for (var claim : rewards.forPlayer(owner)) for (int i = 0; i < claim.parts().size(); i++) { var part = claim.parts().get(i); if (part.kind() == RewardClaim.Kind.ITEM && part.phase() == RewardClaim.Phase.PENDING && ContentRetirement.itemTag(part.data())) { rewards.phase(claim.id(), i, RewardClaim.Phase.APPLYING, "Retirada de contenido: bloquear entrega para revisión; no se entregan objetos"); rewards.phase(claim.id(), i, RewardClaim.Phase.REVIEW_REQUIRED, "Objeto retirado en beta.4; requiere comprobación o compensación manual"); } }
    }

    /**
     * Available only when the zianmobs.smoke system property is true; it starts or advances
     * smoke_zone directly, bypassing the player, cooldown and retry checks of the tick scan.
     */
    void smokeWave(UUID player) throws Exception { if (!Boolean.getBoolean("zianmobs.smoke")) throw new IllegalStateException("Test disabled"); var old = ledger.get("smoke_zone"); begin(zone("smoke_zone"), Set.of(player), old == null ? 1 : old.wave() + 1, old == null ? UUID.randomUUID() : old.uuid()); }
    /**
     * Same property gate; delivers every incomplete claim of the player.
     */
    void smokeDeliver(ServerPlayer player) throws Exception { if (!Boolean.getBoolean("zianmobs.smoke")) throw new IllegalStateException("Test disabled"); for (var claim : rewards.forPlayer(player.getUUID())) if (!claim.complete()) deliver(player, claim.id()); }
    /**
     * Same steps as the cancel command, for use by start on zones with retired content: the run is
     * cancelled, its tagged entities removed and the zone disabled.
     */
    void cancel(Definitions.ZoneSpec zone) throws Exception { var run = ledger.get(zone.id()); if (run != null) { ledger.put(new EncounterLedger.Run(run.uuid(), run.zone(), run.wave(), EncounterLedger.Phase.CANCELLED, 0, run.spawns(), run.players())); for (var slot : run.spawns()) { var entity = level(zone.dimension()).getEntity(slot.uuid()); if (entity != null && entity.getPersistentData().getString("ZianMobsRun").equals(run.uuid().toString())) entity.discard(); } } putZone(copy(zone, zone.points(), false, zone.waves(), zone.pauseSeconds(), zone.respawnSeconds(), zone.completionLoot())); }
    /**
     * Maps a claim id to a readable reference kept in references.json, using the stored player
     * name or a placeholder; I/O errors become unchecked.
     */
    String reference(UUID owner, UUID id) { try { if (references == null) references = new HumanReferences(root.resolve("references.json"), "MOBS"); return references.reference(id, owner, server.getProfileCache().get(owner).map(GameProfile::getName).orElse("JUGADOR")); } catch (IOException error) { throw new IllegalStateException(error); } }
    /**
     * Reverses reference for the given owner, with the same lazy creation and error handling.
     */
    UUID resolveReference(UUID owner, String value) { try { if (references == null) references = new HumanReferences(root.resolve("references.json"), "MOBS"); return references.resolve(value, owner); } catch (IOException error) { throw new IllegalStateException(error); } }

    /**
     * Includes the player's yaw so a point also stores a facing.
     */
    private static Definitions.Point point(ServerPlayer p) { return new Definitions.Point(p.getX(), p.getY(), p.getZ(), p.getYRot()); }
    /**
     * Unknown ids throw with a message that action shows to the sender.
     */
    Definitions.ZoneSpec zone(String id) { return Objects.requireNonNull(config.zones().get(id), "Zona inexistente"); }
    /**
     * REVIEW blocks edits as well, so an admin must cancel a run before changing its zone.
     */
    void requireIdle(Definitions.ZoneSpec zone) { var run = ledger.get(zone.id()); if (run != null && (run.phase() == EncounterLedger.Phase.ACTIVE || run.phase() == EncounterLedger.Phase.WAITING || run.phase() == EncounterLedger.Phase.REVIEW)) throw new IllegalStateException("Cancela el encuentro antes de cambiar la zona"); }
    /**
     * After the new zone is saved, the ledger is told the old and new pause and respawn times for
     * this zone.
     */
    void putZone(Definitions.ZoneSpec z) throws Exception { var old = config.zones().get(z.id()); var next = new LinkedHashMap<>(config.zones()); next.put(z.id(), z); save(new Config(7, config.mobs(), config.loot(), next)); if (old != null) ledger.updateWait(z.id(), old.pauseSeconds(), z.pauseSeconds(), old.respawnSeconds(), z.respawnSeconds()); }

    /**
     * Completion starts after the last comma or space, so for a,b the offset lands on b; default
     * is offered only for the first word.
     */
    private CompletableFuture<Suggestions> suggestTeam(SuggestionsBuilder builder) { var value = builder.getRemaining(); int split = Math.max(value.lastIndexOf(','), value.lastIndexOf(' ')); var next = builder.createOffset(builder.getStart() + split + 1); SharedSuggestionProvider.suggest(config == null ? List.<String>of() : config.mobs().keySet(), next); if (split < 0) SharedSuggestionProvider.suggest(List.of("default"), next); return next.buildFuture(); }
    /**
     * Rebuilds a zone with new points, flag, timings and loot, keeping everything else; a staged
     * zone rejects a change of the wave count.
     */
    private static Definitions.ZoneSpec copy(Definitions.ZoneSpec z, List<Definitions.Point> points, boolean enabled, int waves, int pause, int respawn, String loot) { if (z.stages() != null && waves != z.waves()) throw new IllegalArgumentException("Cambia las etapas desde Zonas → Encuentro"); return new Definitions.ZoneSpec(z.id(), z.dimension(), z.first(), z.second(), points, z.team(), waves, pause, respawn, loot, enabled, z.center(), z.radiusX(), z.radiusZ(), z.above(), z.below(), z.name(), z.boss(), z.waveTeams(), z.stages(), z.autoSpawn()); }
}
