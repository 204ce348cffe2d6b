/*
 * Keeps each player's companion pets for a server: per-type settings, per-owner life, unlock and
 * upgrade records, the one summoned entity per owner, and the JSON panels players and admins use
 * to manage them. On server start the stored JSON is read, migrated to schema 4 and written back;
 * if that fails, ready stays false and most operations refuse to run. Every change builds a new
 * immutable Data value, assigns it to the data field and calls flush, and a failed write turns the
 * system off and discards summoned entities. Summon, store, capture and died keep the active map
 * and the saved CompanionLife in step, while tick, player-tick, logout and respawn listeners store
 * pets whose owner has left, moved too far or lost access. Panels go out through open and
 * snapshot, each carrying a session token that action later consumes, together with the revision
 * object that a settings save replaces, before running the requested operation.
 */
package com.prilefen.zianmobs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prilefen.zianmobs.core.AtomicJson;
import com.prilefen.zianmobs.core.CompanionLife;
import com.prilefen.zianmobs.core.CompanionNames;
import com.prilefen.zianmobs.core.CompanionProgression;
import com.prilefen.zianmobs.core.EditSessions;
import com.prilefen.zianmobs.permission.MobsPermissions;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.LongSupplier;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Transactional companion authority: ownership, levels, life and reconnection recovery.
 */
public final class Companions {
    /**
     * The instance set by start and cleared on ServerStoppedEvent, so static code can reach the
     * live companion manager; it is null outside a running server.
     */
    static Companions current;
    MinecraftServer server;
    /**
     * Immutable snapshot of all persisted state; mutations never edit it in place but replace it
     * with a rebuilt Data, and flush writes whatever this field holds at that moment.
     */
    Data data;
    /**
     * Resolved in start to data/zianmobs/companions.json under the world root; stays null until
     * then, which is one reason flush returns early.
     */
    Path file;
    private Path namesFile;

    /**
     * Tuning for one companion type; the permission string is carried through projections and form
     * saves unchanged.
     */
    public record PetConfig(boolean enabled, String permission, int reviveSeconds, double maxHealth, double speed,
                            boolean support, int supportCooldown, double armor, boolean ranged, double attackDamage,
                            int attackCooldown, int supportDuration) {

        /**
         * Rejects out-of-range values, for example reviveSeconds must be 10 to 86400 and speed
         * 0.05 to 1; a NaN or infinity in any of the four doubles makes their sum non-finite, so
         * one isFinite call covers all of them.
         */
        public PetConfig {
            if (permission == null || !permission.matches("[a-z0-9_.-]{1,128}")
                    || reviveSeconds < 10 || reviveSeconds > 86400
                    || !Double.isFinite(maxHealth + speed + armor + attackDamage)
                    || maxHealth < 1 || maxHealth > 4000 || speed < 0.05 || speed > 1
                    || supportCooldown < 10 || supportCooldown > 7200
                    || armor < 0 || armor > 75
                    || attackDamage < 0 || attackDamage > 64
                    || attackCooldown < 1 || attackCooldown > 300
                    || supportDuration < 1 || supportDuration > 30)
                throw new IllegalArgumentException("Ajustes de compañero fuera de límites");
        }
    }

    /**
     * Per-player record keyed by companion id: saved life, unlock expiry in milliseconds, and
     * upgrade levels.
     */
    public record OwnerData(Map<String, CompanionLife> pets, Map<String, Long> grants,
                            Map<String, CompanionUpgrades.Levels> upgrades) {

        /**
         * Shorthand used when a player has no upgrades yet, passing an empty upgrade map.
         */
        public OwnerData(Map<String, CompanionLife> pets, Map<String, Long> grants) {
            this(pets, grants, Map.of());
        }

        /**
         * Map.copyOf makes the maps unmodifiable and throws on null keys or values; every key must
         * be a known companion id and no grant expiry may be negative, otherwise construction
         * fails.
         */
        public OwnerData {
            pets = Map.copyOf(pets);
            grants = Map.copyOf(grants);
            upgrades = upgrades == null ? Map.of() : Map.copyOf(upgrades);
            if (upgrades.size() > CompanionContent.IDS.size() || !CompanionContent.IDS.containsAll(upgrades.keySet()))
                throw new IllegalArgumentException("Mejoras inválidas");
            if (pets.size() > CompanionContent.IDS.size() || grants.size() > CompanionContent.IDS.size()
                    || !CompanionContent.IDS.containsAll(pets.keySet())
                    || !CompanionContent.IDS.containsAll(grants.keySet())
                    || grants.values().stream().anyMatch(v -> v < 0))
                throw new IllegalArgumentException("Datos de compañero inválidos");
        }
    }

    /**
     * Top-level store; the constructor only accepts schema 4, settings for exactly the known ids
     * (equal size plus containsAll), and at most 100000 owners.
     */
    public record Data(int schema, Map<String, PetConfig> settings, Map<UUID, OwnerData> owners) {

        public Data {
            settings = Map.copyOf(settings);
            owners = Map.copyOf(owners);
            if (schema != 4 || settings.size() != CompanionContent.IDS.size()
                    || !settings.keySet().containsAll(CompanionContent.IDS)
                    || owners.size() > 100_000)
                throw new IllegalArgumentException("Almacén de compañeros inválido");
        }
    }

    /** Active entity identity. */
    private record Active(UUID entity, String id, ServerLevel level, CompanionEntity pet) {

    }

    /**
     * Empty until start loads companion-names.json; rename swaps in a new value only after writing
     * it.
     */
    private CompanionNames names = CompanionNames.empty();
    /**
     * False when the names file could not be read, in which case nickname returns an empty string
     * and rename refuses rather than overwriting stored names.
     */
    private boolean namesReady;
    /**
     * Millisecond time source behind now(); every expiry, cooldown and revive time is compared
     * against it, so replacing it shifts all timers together.
     */
    LongSupplier clock = System::currentTimeMillis;
    /**
     * Owner UUID to that owner's single summoned companion; keying by owner means summoning
     * another type must first store the current one.
     */
    private final Map<UUID, Active> active = new HashMap<>();
    /**
     * Time of each player's last accepted panel request, used by request for a 150 ms throttle and
     * dropped on logout.
     */
    private final Map<UUID, Long> rate = new HashMap<>();
    private final EditSessions sessions = new EditSessions();
    /**
     * Identity token only; a settings save assigns a new object, and sessions are both issued and
     * consumed with the current one.
     */
    private Object revision = new Object();
    /**
     * Set true only when start reads and rewrites the data file; flush failures and server
     * stopping set it false, which requireReady and allowed check.
     */
    boolean ready;

    /**
     * Registers all event listeners; nothing is loaded until ServerStartedEvent calls start.
     */
    public Companions() {
        NeoForge.EVENT_BUS.addListener((final ServerStartedEvent event) -> start(event.getServer()));

        // Flush at server shutdown
        NeoForge.EVENT_BUS.addListener((final ServerStoppingEvent event) -> {
            // Events from any other server instance are ignored; each active pet is stored (the
            // loop walks a copy because store removes entries), a final flush runs, and ready goes
            // false so later events do nothing.
            if (event.getServer() == server) {
                // Commit the current loaded state — do NOT overwrite from disk.
                for (final UUID id : List.copyOf(active.keySet())) store(id, false);
                flush();
                ready = false;
            }
        });

        NeoForge.EVENT_BUS.addListener((final ServerStoppedEvent event) -> {
            if (event.getServer() == server) {
                // Clearing the static reference and in-memory maps after stop means a later server
                // start begins from a fresh read in start.
                current = null;
                server = null;
                data = null;
                active.clear();
                sessions.clear();
                rate.clear();
            }
        });
        NeoForge.EVENT_BUS.addListener(this::tick);
        // Distances are squared, so 1024 is 32 blocks; the check only runs while owner and pet
        // share a level, and a failure is logged instead of escaping the player tick.
        NeoForge.EVENT_BUS.addListener((final PlayerTickEvent.Post event) -> {
            // Store the companion once the owner gets more than 32 blocks away
            if (ready && event.getEntity() instanceof final ServerPlayer player) {
                final Active a = active.get(player.getUUID());
                if (a != null && a.pet().isAlive()
                        && player.serverLevel() == a.level()
                        && a.pet().distanceToSqr(player) > 1024) {
                    try {
                        store(player.getUUID(), false);
                        distanceNotice(player, a.id());
                    } catch (RuntimeException ex) {
                        ZianMobs.LOGGER.error("Companion owner distance check failed", ex);
                    }
                }
            }
        });
        // store returns at once when no pet is active, so logging out with nothing summoned only
        // drops the session and rate entries.
        NeoForge.EVENT_BUS.addListener((final PlayerEvent.PlayerLoggedOutEvent event) -> {
            store(event.getEntity().getUUID(), false);
            sessions.remove(event.getEntity().getUUID());
            rate.remove(event.getEntity().getUUID());
        });
        // Stores the pet without healing when the owner respawns, since the pet belongs to the
        // owner's previous state.
        NeoForge.EVENT_BUS.addListener((final PlayerEvent.PlayerRespawnEvent event) ->
                store(event.getEntity().getUUID(), false));
        // Each root in CompanionPublicAccess.ROOTS and the zianmobs companions subcommand open the
        // main panel; both require a player source with the companions.open permission.
        NeoForge.EVENT_BUS.addListener((final RegisterCommandsEvent event) -> {
            for (final String name : CompanionPublicAccess.ROOTS)
                event.getDispatcher().register(Commands.literal(name)
                        .requires(source -> source.getPlayer() != null
                                && MobsPermissions.allows(source, "companions.open"))
                        .executes(context -> {
                            // Brigadier treats the returned 1 as one successful execution.
                            open(context.getSource().getPlayerOrException(), "companions", "", "");
                            return 1;
                        }));
            // The zianmobs literal itself accepts every source; access is gated on the companions
            // child node.
            event.getDispatcher().register(Commands.literal("zianmobs").requires(source -> true)
                    .then(Commands.literal("companions")
                            .requires(source -> source.getPlayer() != null
                                    && MobsPermissions.allows(source, "companions.open"))
                            .executes(context -> {
                                open(context.getSource().getPlayerOrException(), "companions", "", "");
                                return 1;
                            })));
            CompanionAccessCommands.register(event.getDispatcher());
        });
    }

    /**
     * Builds schema-4 settings for each id; kit gets 45 max health, ghost 24 and every other id
     * 36, while otter moves at 0.28 and the rest at 0.23.
     */
    static Data defaults() {
        final var settings = new LinkedHashMap<String, PetConfig>();
        for (final String id : CompanionContent.IDS) {
            settings.put(id, new PetConfig(true, "zianmobs.companions." + id, 600,
                    id.equals("kit") ? 45 : (id.equals("ghost") ? 24 : 36),
                    id.equals("otter") ? 0.28 : 0.23, true, 90, 6.0, true, 4.0, 4, 15));
        }
        // A fresh store has no owners; readData returns this when the file does not exist.
        return new Data(4, settings, Map.of());
    }

    /**
     * Any exception while reading or rewriting the data file leaves ready false and does not
     * replace the file with defaults; a failure reading names only disables naming.
     */
    private void start(final MinecraftServer s) {
        server = s;
        current = this;
        file = s.getWorldPath(LevelResource.ROOT).resolve("data/zianmobs/companions.json");
        try {
            // Fail-fast on corrupt/unsupported persisted state — do NOT replace it with defaults.
            data = readData(file);
            if (data == null) throw new IllegalStateException("Datos vacíos");
            // Writing straight back makes a migrated older schema durable as schema 4, so later
            // reads take the plain path.
            AtomicJson.write(file, data); // migraciones durables
            namesFile = file.resolveSibling("companion-names.json");
            try {
                // A null result is treated the same as a read failure and leaves naming
                // unavailable.
                names = AtomicJson.read(namesFile, CompanionNames.class, CompanionNames.empty());
                namesReady = names != null;
            } catch (final Exception error) {
                namesReady = false;
                ZianMobs.LOGGER.error("Companion names unavailable; existing preferences preserved", error);
            }
            ready = true;
        } catch (final Exception ex) {
            ready = false;
            ZianMobs.LOGGER.error("Companions disabled: cannot read persistent state; original data preserved", ex);
        }
    }

    /**
     * Migrates older schemas by first filling missing fields with defaults expressed in the old
     * scale, then applying the same scaling the upgrade steps apply to stored values; a file
     * without schema or settings members throws, which start treats as unreadable.
     */
    static Data readData(final Path file) throws Exception {
        final JsonObject raw = AtomicJson.read(file, JsonObject.class, null);
        if (raw == null) return defaults();
        final int schema = raw.get("schema").getAsInt();
        if (schema != 1 && schema != 2 && schema != 3 && schema != 4)
            throw new IllegalArgumentException("Versión de datos desconocida");
        final JsonObject settings = raw.getAsJsonObject("settings");
        final Gson gson = new Gson();
        for (final String id : CompanionContent.IDS) {
            // Each fallback starts from the schema-4 default; for example kit's maxHealth 45
            // becomes 30 here for schema 3, and the later times 1.5 step turns it back into 45.
            final JsonObject fallback = gson.toJsonTree(defaults().settings().get(id)).getAsJsonObject();
            if (schema < 4) {
                fallback.addProperty("maxHealth", fallback.get("maxHealth").getAsDouble() / 1.5D);
                fallback.addProperty("armor", fallback.get("armor").getAsDouble() / 1.5D);
            }
            if (schema < 3) {
                // These old-scale values are doubled or halved below, so 300, 45 and 30 end up as
                // the current defaults 600, 90 and 15.
                fallback.addProperty("reviveSeconds", 300);
                fallback.addProperty("supportCooldown", 45);
                fallback.addProperty("supportDuration", 30);
            }
            // Only missing ids and missing fields get fallback values; fields already present in
            // the file keep their stored values.
            if (!settings.has(id)) settings.add(id, fallback);
            else for (final var entry : fallback.entrySet())
                if (!settings.getAsJsonObject(id).has(entry.getKey()))
                    settings.getAsJsonObject(id).add(entry.getKey(), entry.getValue());
            // Schema 1 overwrites both support fields regardless of stored values, so after the
            // schema-2 scaling they always become 90 and 15.
            if (schema == 1) {
                settings.getAsJsonObject(id).addProperty("supportCooldown", 45);
                settings.getAsJsonObject(id).addProperty("supportDuration", 30);
            }
        }
        if (schema < 3) {
            final Path backup = file.resolveSibling(file.getFileName() + ".before-shadow-upgrades.json");
            // The backup is copied only when it does not already exist, so a repeated migration
            // keeps the first untouched copy.
            if (!Files.exists(backup)) Files.copy(file, backup);
            for (final var entry : settings.entrySet()) {
                final JsonObject row = entry.getValue().getAsJsonObject();
                // Revive and support cooldown double with their upper limits, and duration halves
                // with a floor of 1; for example a duration of 1 would become 0 by integer
                // division and is raised back to 1.
                row.addProperty("reviveSeconds", Math.min(86_400, row.get("reviveSeconds").getAsInt() * 2));
                row.addProperty("supportCooldown", Math.min(7_200, row.get("supportCooldown").getAsInt() * 2));
                row.addProperty("supportDuration", Math.max(1, row.get("supportDuration").getAsInt() / 2));
            }
        }
        if (schema < 4) {
            final Path backup = file.resolveSibling(file.getFileName() + ".before-companion-vitality.json");
            if (!Files.exists(backup)) Files.copy(file, backup);
            for (final var entry : settings.entrySet()) {
                final JsonObject row = entry.getValue().getAsJsonObject();
                // Health and armor are multiplied by 1.5; armor is capped at 30 here, for example
                // 24 becomes 30 rather than 36.
                row.addProperty("maxHealth", Math.min(4000D, row.get("maxHealth").getAsDouble() * 1.5D));
                row.addProperty("armor", Math.min(30D, row.get("armor").getAsDouble() * 1.5D));
            }
        }
        // Data only accepts schema 4, so the marker is raised before Gson maps the tree.
        raw.addProperty("schema", 4);
        return gson.fromJson(raw, Data.class);
    }

    /**
     * Returns the empty string when names are unavailable, which callers treat as no nickname.
     */
    String nickname(final UUID owner, final String id) {
        return namesReady ? names.name(owner, id) : "";
    }

    String displayName(final UUID owner, final String id) {
        final String custom = nickname(owner, id);
        return custom.isEmpty() ? CompanionContent.name(id) : custom;
    }

    /**
     * The names file is written before the in-memory names are replaced, so a failed write leaves
     * memory matching disk; a live pet of the same type is renamed immediately.
     */
    void rename(final ServerPlayer p, final String id, final String value) {
        requireReady();
        if (!namesReady)
            throw new IllegalArgumentException("Los nombres no están disponibles; revisa el registro");
        if (!MobsPermissions.allows(p, "companions.open") || !allowed(p, id))
            throw new IllegalArgumentException("Solo puedes renombrar tus compañeros desbloqueados");
        final CompanionNames next = names.rename(p.getUUID(), id, value);
        try { AtomicJson.write(namesFile, next); }
        catch (final Exception error) {
            throw new IllegalStateException("No se pudo guardar el nombre; intenta de nuevo", error);
        }
        names = next;
        final CompanionEntity activePet = activeEntity(p.getUUID());
        if (activePet != null && activePet.id().equals(id)) applyName(activePet, p.getUUID(), id);
    }

    /**
     * An empty nickname clears the custom name and hides the name tag so the entity shows its type
     * name again.
     */
    private void applyName(final CompanionEntity pet, final UUID owner, final String id) {
        final String name = nickname(owner, id);
        pet.setCustomName(name.isEmpty() ? null : Component.literal(name));
        pet.setCustomNameVisible(!name.isEmpty());
    }

    long now() { return clock.getAsLong(); }

    /**
     * Thrown as IllegalArgumentException so the catch blocks in request and action show its
     * message to the player.
     */
    private void requireReady() {
        if (!ready)
            throw new IllegalArgumentException("Compañeros no disponibles; revisa el registro del servidor");
    }

    /**
     * Owners without a record or without levels for this id get CompanionUpgrades.Levels.ZERO.
     */
    CompanionUpgrades.Levels upgrades(final UUID owner, final String id) {
        return owner(owner).upgrades().getOrDefault(id, CompanionUpgrades.Levels.ZERO);
    }

    /**
     * Combines the type's stored settings with this owner's upgrade levels; summon, life and the
     * timers all use this projected config.
     */
    PetConfig effective(final UUID owner, final String id) {
        return project(config(id), upgrades(owner, id));
    }

    /**
     * Revive time and support cooldown drop 5% per level with a floor of 10 s, while damage and
     * support duration rise 10% per level; for example revive 600 at level 4 gives 480, and
     * duration 15 at level 3 gives 19.5, rounded to 20.
     */
    static PetConfig project(final PetConfig c, final CompanionUpgrades.Levels u) {
        return new PetConfig(c.enabled(), c.permission(),
                Math.max(10, (int) Math.round(c.reviveSeconds() * (1 - .05 * u.revive()))),
                CompanionProgression.health(c.maxHealth(), u.health()), c.speed(), c.support(),
                Math.max(10, (int) Math.round(c.supportCooldown() * (1 - .05 * u.cooldown()))),
                CompanionProgression.armor(c.armor(), u.armor()), c.ranged(),
                Math.min(64, c.attackDamage() * (1 + .10 * u.damage())), c.attackCooldown(),
                Math.min(30, (int) Math.round(c.supportDuration() * (1 + .10 * u.duration()))));
    }

    /**
     * Refuses while the pet is summoned or dead and when the level would not change; the material
     * is taken from the first inventory slot holding that item, scanning in slot order.
     */
    void upgrade(final ServerPlayer p, final String id, final String material) {
        requireReady();
        if (!p.isAlive() || p.isSpectator() || !allowed(p, id))
            throw new IllegalArgumentException("Compañero no disponible");
        final Active a = active.get(p.getUUID());
        if (a != null && a.id().equals(id))
            throw new IllegalArgumentException("Guarda este compañero antes de mejorarlo");
        final CompanionLife state = life(p.getUUID(), id);
        if (state.dead(now()))
            throw new IllegalArgumentException("Espera a que reviva antes de mejorarlo");
        final CompanionUpgrades.Material m = CompanionUpgrades.material(material);
        final CompanionUpgrades.Levels levels = upgrades(p.getUUID(), id);
        final CompanionUpgrades.Levels next = levels.add(m.stat(), m.points());
        if (next.equals(levels))
            throw new IllegalArgumentException("Esta mejora ya alcanzó el máximo");
        final Item item = CompanionUpgrades.ITEMS.get(material).get();
        int slot = -1;
        for (int n = 0; n < p.getInventory().getContainerSize(); n++)
            if (p.getInventory().getItem(n).is(item)) { slot = n; break; }
        if (slot < 0) throw new IllegalArgumentException("Necesitas ese material en tu inventario");

        // Atomic commit: compute new level first, consume material, then persist.
        // If persistence fails, restore the original state.
        final Data old = data;
        final var owners = new LinkedHashMap<>(data.owners());
        final OwnerData o = owner(p.getUUID());
        final var map = new LinkedHashMap<>(o.upgrades());
        map.put(id, next);
        // Consume material only after level projects successfully.
        owners.put(p.getUUID(), new OwnerData(o.pets(), o.grants(), map));
        // removeItem returns the one-item stack taken out of the slot, which the rollback below
        // puts back.
        final ItemStack consumed = p.getInventory().removeItem(slot, 1);
        data = new Data(4, data.settings(), owners);
        // flush throws IllegalStateException on a write failure after setting ready to false; here
        // that restores data and the consumed item before rethrowing.
        try {
            flush(); // Persist the new level first.
        } catch (final RuntimeException ex) {
            data = old; // Restore the previous state.
            // Restore item
            if (p.getInventory().getItem(slot).isEmpty())
                p.getInventory().setItem(slot, consumed);
            else p.getInventory().getItem(slot).grow(1);
            throw ex;
        }
        // Marks the inventory changed and broadcasts the menu only after the level was written.
        p.getInventory().setChanged();
        p.containerMenu.broadcastChanges();
    }

    /**
     * An unknown id throws, so calling config(id) also serves as id validation, as grant does.
     */
    PetConfig config(final String id) {
        if (!CompanionContent.IDS.contains(id))
            throw new IllegalArgumentException("Compañero desconocido");
        return data.settings().get(id);
    }

    OwnerData owner(final UUID player) {
        // The default record is returned without being stored, so reading a player never adds an
        // owner entry.
        return data.owners().getOrDefault(player, new OwnerData(Map.of(), Map.of()));
    }

    /**
     * A pet never saved starts at full effective health with zero timers; the result is passed
     * through CompanionLife.revived and stored with the current time and effective max health
     * before callers see it.
     */
    CompanionLife life(final UUID player, final String id) {
        final PetConfig c = effective(player, id);
        return owner(player).pets().getOrDefault(id, new CompanionLife(c.maxHealth(), 0, 0))
                .revived(c.maxHealth(), now()).stored(c.maxHealth(), false);
    }

    /**
     * Changes memory only; every caller runs flush afterwards to persist it.
     */
    private void setLife(final UUID player, final String id, final CompanionLife life) {
        final var owners = new LinkedHashMap<>(data.owners());
        final OwnerData o = owner(player);
        final var pets = new LinkedHashMap<>(o.pets());
        pets.put(id, life);
        owners.put(player, new OwnerData(pets, o.grants(), o.upgrades()));
        data = new Data(4, data.settings(), owners);
    }

    /**
     * An until of 0 deletes the grant, and any other value is stored as the expiry in milliseconds
     * (action passes Long.MAX_VALUE for permanent); the change is flushed immediately.
     */
    void grant(final UUID player, final String id, final long until) {
        requireReady();
        config(id);
        final var owners = new LinkedHashMap<>(data.owners());
        final OwnerData o = owner(player);
        final var grants = new LinkedHashMap<>(o.grants());
        if (until == 0) { grants.remove(id); }
        else grants.put(id, until);
        owners.put(player, new OwnerData(o.pets(), grants, o.upgrades()));
        data = new Data(4, data.settings(), owners);
        flush();
    }

    /**
     * After the grant is removed, a summoned pet of the same type is stored so it does not keep
     * running without access.
     */
    void revoke(final UUID owner, final String id) {
        grant(owner, id, 0);
        final Active a = active.get(owner);
        if (a != null && a.id().equals(id)) store(owner, false);
    }

    /**
     * A missing grant counts as 0 and is judged by CompanionLife.unlocked against the current
     * time; ready false or a disabled type also make this false.
     */
    boolean allowed(final ServerPlayer p, final String id) {
        // Re-validate permission server-side — do NOT trust packet state.
        return ready
                && config(id).enabled()
                && CompanionLife.unlocked(owner(p.getUUID()).grants().getOrDefault(id, 0L), now());
    }

    void flush() {
        // Before start or after stop there is nothing to write, so this quietly does nothing.
        if (server == null || data == null) return;
        try {
            AtomicJson.write(file, data);
        } catch (final Exception ex) {
            // Fail-fast: do NOT overwrite files from in-memory state.
            ready = false;
            // Clean active state only (no disk writes inside tick loop).
            for (final Active a : List.copyOf(active.values())) {
                final var e = a.level().getEntity(a.entity());
                if (e != null) e.discard();
            }
            active.clear();
            ZianMobs.LOGGER.error("Companions disabled after a persistence failure", ex);
            throw new IllegalStateException(
                    "No se pudo guardar: compañeros desactivados para proteger los datos", ex);
        }
    }

    /**
     * Runs once every 20 server ticks for this server only.
     */
    private void tick(final ServerTickEvent.Post event) {
        if (!ready || event.getServer() != server || server.getTickCount() % 20 != 0) return;
        try {
            for (final var entry : List.copyOf(active.entrySet())) {
                final ServerPlayer p = server.getPlayerList().getPlayer(entry.getKey());
                final Active a = entry.getValue();
                final var e = a.level().getEntity(a.entity());
                // A missing entity drops its entry; an entity that exists but is not alive keeps
                // its entry, leaving that case to died.
                if (!(e instanceof final CompanionEntity pet) || !pet.isAlive()) {
                    if (e == null) active.remove(entry.getKey());
                    continue;
                }
                // An offline, dead or spectating owner, an owner in another level, or one who lost
                // access has the pet stored; the message only goes to an owner who is online.
                if (p == null || !p.isAlive() || p.isSpectator()
                        || p.serverLevel() != a.level() || !allowed(p, a.id())) {
                    store(entry.getKey(), false);
                    if (p != null) p.sendSystemMessage(Component
                            .literal("Tu compañero volvió al refugio: su desbloqueo no está activo o has cambiado de estado."));
                }
            }
        } catch (final Exception ex) {
            // Catch so one failure does not crash the server tick.
            ZianMobs.LOGGER.error("Companion access tick failed", ex);
        }
    }

    /**
     * Applies the same access rules as the periodic tick to one player immediately, storing the
     * pet if any check fails.
     */
    void checkAccess(final ServerPlayer player) {
        final Active a = active.get(player.getUUID());
        if (a != null && (!player.isAlive() || player.isSpectator()
                || player.serverLevel() != a.level() || !allowed(player, a.id())))
            store(player.getUUID(), false);
    }

    /**
     * Ignores sections not starting with companion; a second request within 150 ms is dropped, for
     * example calls at 1000 and 1100 ms, and only accepted requests update the stored time.
     */
    public void request(final ServerPlayer p, final String section, final String id) {
        if (!section.startsWith("companion")) return;
        try {
            requireReady();
            final long t = now();
            if (t - rate.getOrDefault(p.getUUID(), 0L) < 150) return;
            rate.put(p.getUUID(), t);
            open(p, section, id, "");
        } catch (final Exception ex) {
            p.sendSystemMessage(Component.literal(ex.getMessage() == null ? "No se pudo abrir el panel" : ex.getMessage()));
        }
    }

    /**
     * The session token is consumed before anything else runs, and section and id come from that
     * session, not from the packet; the form is limited to 12 members.
     */
    public void action(final ServerPlayer p, final MobsNetwork.PetAction packet) {
        if (!MobsPermissions.allows(p, "companions.open")) {
            p.sendSystemMessage(Component.literal("No tienes acceso al refugio de compañeros"));
            return;
        }
        try {
            requireReady();
            final EditSessions.Session session = sessions.consume(p.getUUID(), packet.token(), now(), revision);
            final JsonObject values = JsonParser.parseString(packet.json()).getAsJsonObject();
            if (values.size() > 12) throw new IllegalArgumentException("Formulario demasiado grande");
            final String section = session.section();
            final String id = session.id();
            final String op = packet.operation();

            // Each of the three operations ends by re-sending the main panel focused on the same
            // id.
            if (section.equals("companions")) {
                if (!p.isAlive() || p.isSpectator()) throw new IllegalArgumentException("Debes estar vivo para usar compañeros");
                switch (op) {
                    case "summon" -> summon(p, id);
                    case "store" -> store(p.getUUID(), true);
                    case "bring" -> {
                        if (!allowed(p, id)) throw new IllegalArgumentException("Este compañero no está desbloqueado");
                        final Active a = active.get(p.getUUID());
                        // Bring only works for the pet that is summoned now, matches this id, and
                        // is still loaded and alive.
                        if (a == null || !a.id().equals(id) || !(a.level().getEntity(a.entity()) instanceof final CompanionEntity pet) || !pet.isAlive())
                            throw new IllegalArgumentException("Este compañero no está activo");
                        if (!place(pet, p)) throw new IllegalArgumentException("No hay un lugar seguro cerca de ti");
                    }
                    default -> throw new IllegalArgumentException("Acción desconocida");
                }
                open(p, "companions", id, "");
            } else if (section.equals("companion_name")) {
                if (!op.equals("save") && !op.equals("reset"))
                    throw new IllegalArgumentException("Acción no permitida");
                // Reset sends an empty name, which removes the nickname.
                rename(p, id, op.equals("reset") ? "" : text(values, "name"));
                open(p, "companions", id, "Nombre guardado.");
            } else if (section.equals("companion_upgrades") && op.equals("upgrade")) {
                final String material = text(values, "material");
                String notice;
                try {
                    upgrade(p, id, material);
                    notice = "Mejora aplicada. El vínculo ha crecido.";
                } catch (final IllegalArgumentException ex) {
                    notice = ex.getMessage();
                }
                MobsNetwork.send(p, new MobsNetwork.JsonView(upgradeView(p, id, material, notice).toString()));
            } else {
                // The settings and access sections below require admin permission.
                if (!MobsPermissions.allows(p, "admin"))
                    throw new IllegalArgumentException("Solo un administrador puede cambiar estos ajustes");
                if (section.equals("companion_settings") && op.equals("save")) {
                    final PetConfig old = config(id);
                    // Parse errors and out-of-range values both throw, from the number parsers or
                    // the PetConfig constructor, before data changes; the permission string is
                    // copied from the old config.
                    final PetConfig next = new PetConfig(Boolean.parseBoolean(text(values, "enabled")),
                            old.permission(), Integer.parseInt(text(values, "revive")),
                            Double.parseDouble(text(values, "health")), Double.parseDouble(text(values, "speed")),
                            Boolean.parseBoolean(text(values, "support")), Integer.parseInt(text(values, "supportCooldown")),
                            Double.parseDouble(text(values, "armor")), Boolean.parseBoolean(text(values, "ranged")),
                            Double.parseDouble(text(values, "attackDamage")), Integer.parseInt(text(values, "attackCooldown")),
                            Integer.parseInt(text(values, "supportDuration")));
                    final var settings = new LinkedHashMap<>(data.settings());
                    settings.put(id, next);
                    data = new Data(4, settings, data.owners());
                    // A new revision object goes out with the new settings, and every summoned pet
                    // of this type is then stored so it returns to the refuge.
                    revision = new Object();
                    flush();
                    for (final var entry : List.copyOf(active.entrySet()))
                        if (entry.getValue().id().equals(id)) store(entry.getKey(), false);
                    open(p, section, id, "Ajustes guardados; los compañeros activos volvieron al refugio.");
                } else if (section.equals("companion_access") && (op.equals("grant") || op.equals("revoke"))) {
                    // An invalid UUID throws; the pet id is checked later by config inside grant.
                    final UUID target = UUID.fromString(text(values, "player"));
                    final String pet = text(values, "pet");
                    final int seconds = Integer.parseInt(text(values, "duration"));
                    // Zero means permanent; otherwise 10 to 31536000 seconds, which is 365 days.
                    if (seconds != 0 && (seconds < 10 || seconds > 31_536_000))
                        throw new IllegalArgumentException("Duración: 0 permanente, o 10–31536000 segundos");
                    if (op.equals("revoke")) revoke(target, pet);
                    else grant(target, pet, seconds == 0 ? Long.MAX_VALUE : Math.addExact(now(), seconds * 1000L));
                    open(p, section, "", "Desbloqueo del compañero actualizado.");
                } else throw new IllegalArgumentException("Acción no permitida");
            }
        } catch (final Exception ex) {
            // When ready is false, for example after a failed write, the main panel is not
            // reopened because snapshot would throw.
            p.sendSystemMessage(Component.literal(ex.getMessage() == null ? "Operación rechazada" : ex.getMessage()));
            if (ready) open(p, "companions", "",
                    ex.getMessage() == null ? "Operación rechazada" : ex.getMessage());
        }
    }

    /**
     * Missing keys and non-primitive values (objects, arrays, JSON null) are refused; numbers and
     * booleans come back as their string form.
     */
    private static String text(final JsonObject values, final String key) {
        if (!values.has(key) || !values.get(key).isJsonPrimitive())
            throw new IllegalArgumentException("Falta el campo " + key);
        return values.get(key).getAsString();
    }

    /**
     * The new entity is placed before the old pet is stored, so a failed placement leaves the
     * current pet out; only then is the old pet stored, the life saved and flushed, and the entity
     * added and recorded.
     */
    void summon(final ServerPlayer player, final String id) {
        requireReady();
        if (!player.isAlive() || player.isSpectator() || !allowed(player, id))
            throw new IllegalArgumentException("Un administrador debe desbloquear este compañero");
        final CompanionLife state = life(player.getUUID(), id);
        if (state.dead(now())) throw new IllegalArgumentException("Debe descansar antes de revivir");
        final Active old = active.get(player.getUUID());
        // Summoning the type that is already out is refused; a different type replaces the current
        // pet.
        if (old != null && old.id().equals(id)) throw new IllegalArgumentException("Ya tienes este compañero invocado");
        final CompanionEntity entity = CompanionContent.PETS.get(id).get().create(player.serverLevel());
        if (entity == null) throw new IllegalStateException("No se pudo crear el compañero");
        final PetConfig c = effective(player.getUUID(), id);
        entity.ownerId = player.getUUID();
        entity.managed = true;
        applyName(entity, player.getUUID(), id);
        // Max health is set before setHealth because LivingEntity.setHealth clamps to the current
        // maximum.
        entity.getAttribute(Attributes.MAX_HEALTH).setBaseValue(c.maxHealth());
        entity.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(c.speed());
        entity.getAttribute(Attributes.FLYING_SPEED).setBaseValue(c.speed());
        entity.setCompanionArmor(c.armor());
        // Saved health above the effective maximum, for example after a settings change lowered
        // it, is cut down to that maximum.
        entity.setHealth((float) Math.min(c.maxHealth(), state.health()));
        if (!place(entity, player)) {
            entity.discard();
            throw new IllegalArgumentException("No hay espacio aéreo libre cerca de ti");
        }
        if (old != null) store(player.getUUID(), false);
        setLife(player.getUUID(), id, state);
        flush();
        // The life was already flushed before this, so a rejected spawn leaves the saved state but
        // no active entry.
        if (!player.serverLevel().addFreshEntity(entity)) throw new IllegalStateException("El servidor rechazó la aparición");
        active.put(player.getUUID(), new Active(entity.getUUID(), id, player.serverLevel(), entity));
    }

    /**
     * Returns false when CompanionFlightTargets finds no spot; otherwise moves the pet there
     * facing the owner's yaw, with velocity and navigation reset.
     */
    boolean place(final CompanionEntity entity, final ServerPlayer owner) {
        final Vec3 target = CompanionFlightTargets.find(entity, owner, false);
        if (target == null) return false;
        entity.moveTo(target.x, target.y, target.z, owner.getYRot(), 0);
        entity.setDeltaMovement(Vec3.ZERO);
        entity.getNavigation().stop();
        return true;
    }

    /**
     * Any pending attack is cancelled first; a living pet has its current health saved with the
     * previous timers through CompanionLife.stored (heal is true only for the panel's store
     * action), is flushed and discarded, and the entry is dropped even when the pet was already
     * dead.
     */
    void store(final UUID owner, final boolean heal) {
        final Active a = active.get(owner);
        if (a == null) return;
        final CompanionEntity pet = a.pet();
        pet.cancelAttack(); // clean up pending attack
        if (pet.isAlive()) {
            final CompanionLife previous = life(owner, a.id());
            setLife(owner, a.id(), new CompanionLife(pet.getHealth(), previous.reviveAt(),
                    previous.supportAt(), previous.attackAt()).stored(effective(owner, a.id()).maxHealth(), heal));
            flush();
            pet.discard();
        }
        active.remove(owner);
    }

    /**
     * Saves the pet's current health without removing it, only for the entity that matches the
     * owner's active record.
     */
    void capture(final CompanionEntity pet) {
        if (!ready || pet.ownerId == null || !pet.isAlive()) return;
        final Active a = active.get(pet.ownerId);
        if (a == null || !a.entity().equals(pet.getUUID())) return;
        // Persist the pet's current health
        final CompanionLife old = life(pet.ownerId, pet.id());
        setLife(pet.ownerId, pet.id(), new CompanionLife(pet.getHealth(), old.reviveAt(),
                old.supportAt(), old.attackAt()));
        flush();
    }

    /**
     * Only the entity recorded as active counts; its life is marked dead for the effective revive
     * time, the entry is removed, and an online owner is told how many seconds remain.
     */
    void died(final CompanionEntity pet) {
        if (!ready || pet.ownerId == null) return;
        final Active a = active.get(pet.ownerId);
        if (a == null || !a.entity().equals(pet.getUUID())) return;
        setLife(pet.ownerId, pet.id(), life(pet.ownerId, pet.id())
                .died(now(), effective(pet.ownerId, pet.id()).reviveSeconds()));
        flush();
        active.remove(pet.ownerId);
        final ServerPlayer p = server.getPlayerList().getPlayer(pet.ownerId);
        if (p != null) p.sendSystemMessage(Component.literal(displayName(pet.ownerId, pet.id())
                + " volverá a estar listo en " + effective(pet.ownerId, pet.id()).reviveSeconds() + " s."));
    }

    /**
     * Runs the tether only when the pet's owner resolves to a server player.
     */
    void entityTick(final CompanionEntity pet) {
        if (pet.owner() instanceof final ServerPlayer owner) tetherTick(pet, owner);
    }

    /**
     * Pets farther than 32 blocks are stored; after 20 ticks beyond 16 blocks, with at least 20
     * ticks since the last rescue, the pet is moved back beside the owner, for example a pet 20
     * blocks away is rescued about one second later.
     */
    void tetherTick(final CompanionEntity pet, final ServerPlayer owner) {
        if (!ready || pet.ownerId == null || !owner.getUUID().equals(pet.ownerId)) return;
        final Active a = active.get(pet.ownerId);
        if (a == null || !a.entity().equals(pet.getUUID())) return;
        if (pet.distanceToSqr(owner) > 1024) {
            store(pet.ownerId, false);
            distanceNotice(owner, pet.id());
            return;
        }
        if (!allowed(owner, pet.id()) || !owner.isAlive()) { store(pet.ownerId, false); return; }
        if (pet.distanceToSqr(owner) > 256) {
            pet.outsideFollowTicks++;
            if (pet.outsideFollowTicks >= 20 && pet.tickCount - pet.lastRescueTick >= 20) {
                pet.lastRescueTick = pet.tickCount;
                if (place(pet, owner)) { pet.cancelAttack(); pet.outsideFollowTicks = 0; }
            }
        } else pet.outsideFollowTicks = 0;
        // Attack steps advance every tick, while new attacks are looked for every 10 pet ticks and
        // support every 20.
        advanceAttack(pet, owner);
        if (pet.tickCount % 10 == 0) attack(pet, owner);
        if (pet.tickCount % 20 == 0) support(pet, owner);
    }

    /**
     * Plain text of the last support message sent by support.
     */
    String lastSupportNotice = "";
    final Random supportRandom = new Random();

    /**
     * Checks run in this order, so ghost wins over the substring rules and an id containing both
     * fire and water gets the fire pool; ids that match nothing get the last list.
     */
    List<Holder<MobEffect>> supportPool(final String id) {
        if (id.equals("ghost")) return List.of(MobEffects.SLOW_FALLING, MobEffects.NIGHT_VISION, MobEffects.MOVEMENT_SPEED);
        if (id.contains("fire") || id.contains("tnt")) return List.of(MobEffects.FIRE_RESISTANCE, MobEffects.DAMAGE_RESISTANCE, MobEffects.DAMAGE_BOOST);
        if (id.contains("water") || id.equals("otter")) return List.of(MobEffects.REGENERATION, MobEffects.WATER_BREATHING, MobEffects.MOVEMENT_SPEED);
        if (id.equals("kit")) return List.of(MobEffects.DAMAGE_RESISTANCE, MobEffects.DAMAGE_BOOST, MobEffects.ABSORPTION);
        if (id.equals("clank")) return List.of(MobEffects.ABSORPTION, MobEffects.DAMAGE_RESISTANCE, MobEffects.MOVEMENT_SPEED);
        return List.of(MobEffects.REGENERATION, MobEffects.DAMAGE_RESISTANCE, MobEffects.MOVEMENT_SPEED);
    }

    /**
     * Support needs the pet within 16 blocks, support enabled and its cooldown passed, and an
     * owner who is injured, was hit by a mob in the last 100 ticks, or is falling more than 3
     * blocks.
     */
    void support(final CompanionEntity pet, final ServerPlayer owner) {
        final Active a = active.get(owner.getUUID());
        if (a == null || !a.entity().equals(pet.getUUID()) || !owner.getUUID().equals(pet.ownerId)
                || !allowed(owner, pet.id()) || !pet.isAlive() || !owner.isAlive()
                || pet.distanceToSqr(owner) > 256) return;
        final CompanionLife state = life(pet.ownerId, pet.id());
        final PetConfig cfg = effective(owner.getUUID(), pet.id());
        if (!cfg.support() || state.supportAt() > now()) return;
        final boolean injured = owner.getHealth() < owner.getMaxHealth();
        final boolean danger = owner.getLastHurtByMob() != null && owner.tickCount - owner.getLastHurtByMobTimestamp() < 100;
        if (!injured && !danger && owner.fallDistance <= 3) return;

        // Choose 1 or 2 relevant effects; Regeneration only when actually injured.
        final ArrayList<Holder<MobEffect>> candidates = new ArrayList<>(supportPool(pet.id()));
        // Effects the owner already has are dropped, and Regeneration is dropped unless the owner
        // is injured.
        candidates.removeIf(candidate -> owner.hasEffect(candidate)
                || candidate == MobEffects.REGENERATION && !injured);
        Collections.shuffle(candidates, supportRandom);
        // Picks one or two effects; durations are given in ticks, so seconds times 20, at
        // amplifier 0, which is level I.
        final int count = 1 + supportRandom.nextInt(2);
        final var applied = new ArrayList<String>();
        for (final Holder<MobEffect> effect : candidates) {
            if (applied.size() >= count) break;
            if (owner.addEffect(new MobEffectInstance(effect, cfg.supportDuration() * 20, 0), pet))
                applied.add(effectName(effect) + " I");
        }
        // If no effect was applied, no cooldown is spent and no message is sent.
        if (applied.isEmpty()) return;

        // The new support time is now plus the cooldown in milliseconds, for example 90 s gives
        // now + 90000; the revive time is written as 0 because the pet is alive.
        setLife(pet.ownerId, pet.id(), new CompanionLife(pet.getHealth(), 0,
                now() + cfg.supportCooldown() * 1_000L, state.attackAt()));
        flush();
        final var message = Component.literal("✦ ").withStyle(ChatFormatting.GOLD)
                .append(Component.literal(displayName(pet.ownerId, pet.id()))
                        .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD))
                .append(Component.literal(" te ha apoyado con\n").withStyle(ChatFormatting.GRAY))
                .append(Component.literal("  ✧ ").withStyle(ChatFormatting.GOLD))
                .append(Component.literal(String.join(" + ", applied)).withStyle(ChatFormatting.GREEN))
                .append(Component.literal(" · durante " + cfg.supportDuration() + " segundos")
                        .withStyle(ChatFormatting.GOLD));
        lastSupportNotice = message.getString();
        owner.sendSystemMessage(message);
    }

    private void distanceNotice(final ServerPlayer owner, final String id) {
        owner.sendSystemMessage(Component.literal("✦ Refugio » ")
                .withStyle(ChatFormatting.GOLD)
                .append(Component.literal(displayName(owner.getUUID(), id))
                        .withStyle(ChatFormatting.AQUA))
                .append(Component.literal("\n  Se ha guardado al superar los 32 bloques de distancia.")
                        .withStyle(ChatFormatting.GRAY)));
    }

    /**
     * Water breathing is the only pool effect without its own test, so it takes the fallback
     * label.
     */
    private static String effectName(final Holder<MobEffect> effect) {
        if (effect == MobEffects.REGENERATION) return "Regeneración";
        if (effect == MobEffects.DAMAGE_RESISTANCE) return "Resistencia";
        if (effect == MobEffects.ABSORPTION) return "Absorción";
        if (effect == MobEffects.MOVEMENT_SPEED) return "Velocidad";
        if (effect == MobEffects.DAMAGE_BOOST) return "Fuerza";
        if (effect == MobEffects.NIGHT_VISION) return "Visión nocturna";
        if (effect == MobEffects.SLOW_FALLING) return "Caída lenta";
        if (effect == MobEffects.FIRE_RESISTANCE) return "Resistencia al fuego";
        return "Respiración acuática";
    }

    /**
     * Only living Mob targets within 12 blocks (144 squared) of both pet and owner, visible to
     * both, and not companions, owned entities or allies qualify.
     */
    boolean validTarget(final CompanionEntity pet, final ServerPlayer owner, final LivingEntity target) {
        return target != null && target.isAlive() && target instanceof Mob
                && !(target instanceof CompanionEntity) && !(target instanceof OwnableEntity)
                && !owner.isAlliedTo(target) && !pet.isAlliedTo(target)
                && owner.distanceToSqr(target) <= 144 && pet.distanceToSqr(target) <= 144
                && pet.hasLineOfSight(target) && owner.hasLineOfSight(target);
    }

    /**
     * One attack at a time: a pending attack, a disabled or zero-damage ranged attack, or an
     * unexpired attack cooldown means no new target is sought.
     */
    void attack(final CompanionEntity pet, final ServerPlayer owner) {
        final Active a = active.get(owner.getUUID());
        if (a == null || !a.entity().equals(pet.getUUID()) || !allowed(owner, pet.id())
                || !pet.isAlive() || !owner.isAlive() || pet.pendingAttack != null
                || pet.distanceToSqr(owner) > 256) return;
        final PetConfig cfg = effective(owner.getUUID(), pet.id());
        final CompanionLife state = life(owner.getUUID(), pet.id());
        if (!cfg.ranged() || cfg.attackDamage() <= 0 || state.attackAt() > now()) return;
        LivingEntity target = null;
        // Target priority is the mob the owner hit in the last 200 ticks, then the mob that hit
        // the owner, then the mob that hit the pet, then the closest mob within 12 blocks
        // targeting owner or pet.
        if (owner.tickCount - owner.getLastHurtMobTimestamp() < 200
                && validTarget(pet, owner, owner.getLastHurtMob())) target = owner.getLastHurtMob();
        if (target == null && owner.tickCount - owner.getLastHurtByMobTimestamp() < 200
                && validTarget(pet, owner, owner.getLastHurtByMob())) target = owner.getLastHurtByMob();
        if (target == null && pet.tickCount - pet.getLastHurtByMobTimestamp() < 200
                && validTarget(pet, owner, pet.getLastHurtByMob())) target = pet.getLastHurtByMob();
        if (target == null) target = owner.serverLevel().getEntitiesOfClass(Mob.class, owner.getBoundingBox().inflate(12),
                mob -> (mob.getTarget() == owner || mob.getTarget() == pet) && validTarget(pet, owner, mob))
                .stream().min(Comparator.comparingDouble(pet::distanceToSqr)).orElse(null);
        if (target == null) return;
        final CompanionAttacks.Profile profile = CompanionAttacks.profile(pet.id());
        // The cooldown is saved and flushed before the attack starts, so it counts even if the
        // attack is later cancelled.
        setLife(owner.getUUID(), pet.id(), new CompanionLife(pet.getHealth(), state.reviveAt(),
                state.supportAt(), now() + cfg.attackCooldown() * 1_000L));
        flush();
        pet.pendingAttack = new CompanionAttacks.Pending(target.getUUID(), pet.tickCount, profile, (float) cfg.attackDamage());
        pet.getNavigation().stop();
        face(pet, target); // turn body, head and look-control toward the target
        if (!profile.clip().isEmpty()) pet.triggerAnim("combat", "ranged");
        // Calling advanceAttack straight away releases any impact timed at zero ticks in the same
        // tick.
        advanceAttack(pet, owner);
    }

    private static void face(final CompanionEntity pet, final LivingEntity target) {
        pet.getLookControl().setLookAt(target, 360, 360);
        // atan2 gives the angle from +X in degrees, and subtracting 90 converts to Minecraft yaw,
        // where 0 faces +Z; a target due +X gives -90, which faces east.
        final float yaw = (float) (Math.atan2(target.getZ() - pet.getZ(), target.getX() - pet.getX()) * 180.0D / Math.PI) - 90;
        pet.setYRot(yaw);
        pet.setYBodyRot(yaw);
        pet.setYHeadRot(yaw);
    }

    /**
     * Any failed check cancels the attack; the while loop releases every impact whose tick offset
     * has passed, so a late tick catches up several, and each impact deals an equal share, for
     * example 6 damage over 3 impacts gives 2 each.
     */
    void advanceAttack(final CompanionEntity pet, final ServerPlayer owner) {
        final CompanionAttacks.Pending task = pet.pendingAttack;
        if (task == null) return;
        final Active a = active.get(owner.getUUID());
        final var e = owner.serverLevel().getEntity(task.target);
        if (a == null || !a.entity().equals(pet.getUUID()) || !pet.isAlive() || !owner.isAlive()
                || owner.serverLevel() != pet.level() || !allowed(owner, pet.id())
                || pet.distanceToSqr(owner) > 256 || !config(pet.id()).ranged()
                || !(e instanceof final LivingEntity target) || !validTarget(pet, owner, target)) {
            pet.cancelAttack();
            return;
        }
        face(pet, target);
        pet.getNavigation().stop();
        final int elapsed = pet.tickCount - task.started;
        while (task.released < task.profile.impacts().size()
                && elapsed >= task.profile.impacts().get(task.released)) {
            task.released++;
            release(pet, owner, target, task.damage / task.profile.impacts().size());
            if (!target.isAlive()) { pet.cancelAttack(); return; }
        }
        // The attack ends once the profile duration has elapsed even if impacts remain.
        if (elapsed >= task.profile.duration()) pet.cancelAttack();
    }

    private void release(final CompanionEntity pet, final ServerPlayer owner,
                         final LivingEntity target, final float damage) {
        // Draws 17 particles at even steps from the pet's eyes to the target's centre, with
        // snowflake, flame or enchant chosen from the pet id.
        final Vec3 start = pet.getEyePosition();
        final Vec3 end = target.getBoundingBox().getCenter();
        final Vec3 delta = end.subtract(start);
        final SimpleParticleType particle = pet.id().contains("snow") || pet.id().equals("gift")
                ? ParticleTypes.SNOWFLAKE : pet.id().contains("fire") ? ParticleTypes.FLAME : ParticleTypes.ENCHANT;
        for (int i = 0; i <= 16; i++) {
            final Vec3 at = start.add(delta.scale(i / 16.0D));
            owner.serverLevel().sendParticles(particle, at.x, at.y, at.z, 1, 0, 0, 0, 0);
        }
        // The damage source names the pet as direct source and the owner as cause.
        final boolean accepted = target.hurt(pet.damageSources().indirectMagic(pet, owner), damage);
        // Make the hit mob remember and target the pet explicitly.
        if (accepted && target.isAlive() && target instanceof final Mob mob
                && !(mob instanceof OwnableEntity) && !mob.isAlliedTo(pet)) {
            mob.setLastHurtByMob(pet);
            if (mob instanceof Enemy && mob.canAttack(pet) && mob.hasLineOfSight(pet))
                mob.setTarget(pet);
        }
    }

    /**
     * Fields shared by every panel; each call issues a new session token tied to the section, id,
     * time and current revision, which action consumes.
     */
    private JsonObject base(final ServerPlayer p, final String section, final String id,
                            final String title, final String notice) {
        final var d = new JsonObject();
        d.addProperty("section", section);
        d.addProperty("id", id);
        d.addProperty("title", title);
        d.addProperty("notice", notice == null ? "" : notice);
        d.addProperty("token", sessions.issue(p.getUUID(), section, id, now(), revision).token().toString());
        return d;
    }

    JsonObject snapshot(final ServerPlayer p, final String section, final String id, final String notice) {
        requireReady();

        if (section.equals("companions")) {
            // An unknown id selects the first type the player has unlocked, or the first type
            // overall when none is unlocked.
            final String selected = CompanionContent.IDS.contains(id) ? id
                    : CompanionContent.IDS.stream().filter(petId -> allowed(p, petId)).findFirst()
                    .orElse(CompanionContent.IDS.getFirst());
            final var d = base(p, section, selected, "Compañeros · Refugio", notice);
            d.addProperty("admin", MobsPermissions.allows(p, "admin"));
            final JsonArray rows = new JsonArray();
            for (final String key : CompanionContent.IDS) {
                final PetConfig cfg = effective(p.getUUID(), key);
                final CompanionLife state = life(p.getUUID(), key);
                final var row = new JsonObject();
                row.addProperty("id", key);
                row.addProperty("name", displayName(p.getUUID(), key));
                row.addProperty("typeName", CompanionContent.name(key));
                row.addProperty("allowed", allowed(p, key));
                row.addProperty("permission", "Desbloqueo del administrador");
                row.addProperty("armor", cfg.armor());
                row.addProperty("attackDamage", cfg.attackDamage());
                row.addProperty("ranged", cfg.ranged());
                row.addProperty("remaining", Math.max(0, state.reviveAt() - now()));
                row.addProperty("health", state.health());
                row.addProperty("maxHealth", cfg.maxHealth());
                final Active a = active.get(p.getUUID());
                row.addProperty("active", a != null && a.id().equals(key));
                // When this type is summoned, the live entity's health replaces the saved value in
                // the row.
                if (a != null && a.id().equals(key)
                        && a.level().getEntity(a.entity()) instanceof final CompanionEntity pet)
                    row.addProperty("health", pet.getHealth());
                row.addProperty("support", cfg.support()
                        ? "1 o 2 apoyos al azar · " + cfg.supportDuration() + " s · espera " + cfg.supportCooldown() + " s"
                        : "Habilidad de apoyo desactivada");
                // Remaining revive time and support wait are in milliseconds, clamped at zero.
                row.addProperty("supportWait", Math.max(0, state.supportAt() - now()));
                rows.add(row);
            }
            d.add("pets", rows);
            return d;
        }

        if (section.equals("companion_name")) {
            if (!allowed(p, id)) throw new IllegalArgumentException("Solo puedes renombrar tus compañeros desbloqueados");
            final var d = base(p, section, id, "Nombre · " + CompanionContent.name(id), notice);
            form(d);
            d.addProperty("backId", id);
            d.addProperty("saveLabel", "Guardar nombre");
            // This fixed hint replaces any notice passed in for the naming panel.
            d.addProperty("notice", "Hasta 32 caracteres. Déjalo vacío para recuperar el nombre original.");
            field(d, "name", "Nombre de tu compañero", "text", nickname(p.getUUID(), id));
            d.getAsJsonArray("fields").get(0).getAsJsonObject().addProperty("maxLength", 64);
            action(d, "reset", "Restaurar nombre original");
            return d;
        }

        if (section.equals("companion_upgrades")) {
            if (!allowed(p, id)) throw new IllegalArgumentException("Este compañero no está desbloqueado");
            final var d = base(p, section, id, "Vínculo · " + CompanionContent.name(id), notice);
            form(d);
            d.addProperty("saveButton", false);
            d.addProperty("notice", notice == null || notice.isBlank()
                    ? "Mejoras permanentes · consume 1 material · máximo 10 niveles" : notice);
            final CompanionUpgrades.Levels u = upgrades(p.getUUID(), id);
            final PetConfig c = effective(p.getUUID(), id);
            // Read-only current levels
            final String[] keys = {"health", "damage", "armor", "duration", "cooldown", "revive"};
            final String[] labels = {"Vida máxima", "Daño", "Armadura", "Duración del apoyo",
                    "Espera del apoyo", "Resurrección"};
            final double[] stats = {c.maxHealth(), c.attackDamage(), c.armor(), c.supportDuration(),
                    c.supportCooldown(), c.reviveSeconds()};
            for (int n = 0; n < keys.length; n++) {
                field(d, keys[n], labels[n], "text",
                        String.format(Locale.ROOT, "%.1f%s · nivel %d/10", stats[n], n >= 3 ? " s" : "", u.get(keys[n])));
                lastField(d).addProperty("readonly", true);
                lastField(d).addProperty("group", n < 3 ? "Combate" : "Habilidades");
            }
            d.addProperty("backId", id);
            field(d, "material", "Material del inventario", "choice", CompanionUpgrades.CATALOG.getFirst().id());
            final JsonArray choices = new JsonArray();
            final JsonObject previews = new JsonObject();
            for (final CompanionUpgrades.Material m : CompanionUpgrades.CATALOG) {
                choices.add(choice(m.id(), m.name() + " · " + CompanionUpgrades.label(m.stat())
                        + " · tienes " + p.getInventory().countItem(CompanionUpgrades.ITEMS.get(m.id()).get())));
                // Previews use the base config and current levels so they match what upgrade would
                // apply.
                previews.addProperty(m.id(), previewUpgrade(config(id), u, m));
            }
            d.add("previews", previews);
            lastField(d).add("choices", choices);
            action(d, "upgrade", "Consumir material y mejorar");
            return d;
        }

        if (!MobsPermissions.allows(p, "admin"))
            throw new IllegalArgumentException("Necesitas permiso de administrador");

        // The form shows base settings, not any owner's upgraded values.
        if (section.equals("companion_settings")) {
            final PetConfig c = config(id);
            final var d = base(p, section, id, "Ajustes · " + CompanionContent.name(id), notice);
            form(d);
            field(d, "enabled", "Compañero disponible", "bool", c.enabled());
            field(d, "armor", "Armadura base (0–75)", "text", c.armor());
            field(d, "revive", "Resurrección (segundos)", "text", c.reviveSeconds());
            field(d, "health", "Vida máxima", "text", c.maxHealth());
            field(d, "speed", "Velocidad de movimiento", "text", c.speed());
            field(d, "support", "Habilidad de apoyo", "bool", c.support());
            field(d, "supportCooldown", "Espera de apoyo (segundos)", "text", c.supportCooldown());
            field(d, "supportDuration", "Duración del apoyo (1–30 segundos)", "text", c.supportDuration());
            field(d, "ranged", "Ataque a distancia", "bool", c.ranged());
            field(d, "attackDamage", "Daño a distancia (0–64)", "text", c.attackDamage());
            field(d, "attackCooldown", "Espera de ataque (segundos)", "text", c.attackCooldown());
            return d;
        }

        if (section.equals("companion_access")) {
            final var d = base(p, section, "", "Desbloquear compañeros", notice);
            form(d);
            if (notice == null || notice.isBlank()) d.addProperty("notice", "El administrador desbloquea cada compañero. Puedes retirarlo cuando quieras.");
            d.addProperty("saveButton", false);
            final JsonArray players = new JsonArray();
            for (final ServerPlayer player : server.getPlayerList().getPlayers())
                players.add(choice(player.getUUID().toString(), player.getScoreboardName()));
            // Falls back to the requesting player when the online list is empty.
            if (players.isEmpty()) players.add(choice(p.getUUID().toString(), p.getScoreboardName()));
            field(d, "player", "Jugador conectado", "choice", p.getUUID());
            lastField(d).add("choices", players);
            final JsonArray pets = new JsonArray();
            for (final String key : CompanionContent.IDS) pets.add(choice(key, CompanionContent.name(key)));
            // Form defaults are the requesting player, the otter companion and one hour.
            field(d, "pet", "Compañero", "choice", "otter");
            lastField(d).add("choices", pets);
            field(d, "duration", "Duración del acceso (segundos)", "text", 3_600);
            action(d, "grant", "Desbloquear compañero");
            action(d, "revoke", "Retirar compañero");
            return d;
        }
        // Any other section name ends here, after the admin check.
        throw new IllegalArgumentException("Panel desconocido");
    }

    /**
     * Creates the containers that field, lastField and action append to, so it must run before
     * them.
     */
    private static void form(final JsonObject d) {
        d.addProperty("back", "companions");
        d.add("fields", new JsonArray());
        d.add("values", new JsonObject());
        d.add("actions", new JsonArray());
    }

    private static JsonObject choice(final String id, final String name) {
        final var d = new JsonObject();
        d.addProperty("id", id);
        d.addProperty("name", name);
        return d;
    }

    /**
     * Every value is stored as a string via String.valueOf and every field starts in the basic
     * group; callers change the group through lastField.
     */
    private static void field(final JsonObject d, final String key, final String label,
                              final String kind, final Object value) {
        final var f = new JsonObject();
        f.addProperty("key", key);
        f.addProperty("label", label);
        f.addProperty("kind", kind);
        f.addProperty("group", "Básico");
        d.getAsJsonArray("fields").add(f);
        d.getAsJsonObject("values").addProperty(key, String.valueOf(value));
    }

    /**
     * Assumes at least one field was added.
     */
    private static JsonObject lastField(final JsonObject d) {
        return d.getAsJsonArray("fields").get(d.getAsJsonArray("fields").size() - 1).getAsJsonObject();
    }

    private static void action(final JsonObject d, final String id, final String name) {
        final var a = choice(id, name);
        a.addProperty("label", name);
        a.addProperty("group", "Básico");
        d.getAsJsonArray("actions").add(a);
    }

    /** Calculate preview with the same projection used by real upgrades. */
    private static String previewUpgrade(final PetConfig base, final CompanionUpgrades.Levels levels,
                                         final CompanionUpgrades.Material material) {
        // Both configs come from project, the same projection effective uses, so the preview shows
        // the values an upgrade would give.
        final PetConfig current = project(base, levels);
        final CompanionUpgrades.Levels next = levels.add(material.stat(), material.points());
        final PetConfig projected = project(base, next);
        // When adding the material changes no level, the stat is already at its maximum and
        // nothing is consumed.
        if (next.equals(levels)) return "Máximo alcanzado · no consume materiales";
        final var lines = new ArrayList<String>();
        for (final String key : List.of("health", "armor", "damage", "duration", "cooldown", "revive")) {
            final int before = levels.get(key);
            final int after = next.get(key);
            if (before == after) continue;
            final double from = switch (key) {
                case "health" -> current.maxHealth();
                case "armor" -> current.armor();
                case "damage" -> current.attackDamage();
                case "duration" -> current.supportDuration();
                case "cooldown" -> current.supportCooldown();
                default -> current.reviveSeconds();
            };
            final double to = switch (key) {
                case "health" -> projected.maxHealth();
                case "armor" -> projected.armor();
                case "damage" -> projected.attackDamage();
                case "duration" -> projected.supportDuration();
                case "cooldown" -> projected.supportCooldown();
                default -> projected.reviveSeconds();
            };
            // The Spanish locale prints decimals with a comma, so 45.0 shows as 45,0.
            lines.add(String.format(Locale.forLanguageTag("es"),
                    "%s: %.1f → %.1f · nivel %d → %d/10",
                    CompanionUpgrades.label(key), from, to, before, after));
        }
        // Lists only stats whose level changed, then the fixed cost note.
        lines.add("Consume 1 material · normales +1 / Despiertos +2 niveles");
        return String.join("\n", lines);
    }

    /**
     * Keeps the chosen material selected in the re-sent view when it names a known item.
     */
    JsonObject upgradeView(final ServerPlayer p, final String id, final String material,
                           final String notice) {
        final JsonObject next = snapshot(p, "companion_upgrades", id, notice);
        if (CompanionUpgrades.ITEMS.containsKey(material))
            next.getAsJsonObject("values").addProperty("material", material);
        return next;
    }

    /**
     * Errors from snapshot reach the caller, which turns them into chat messages.
     */
    void open(final ServerPlayer p, final String section, final String id, final String notice) {
        if (!MobsPermissions.allows(p, "companions.open"))
            throw new IllegalArgumentException("No tienes acceso al refugio de compañeros");
        MobsNetwork.send(p, new MobsNetwork.JsonView(snapshot(p, section, id, notice).toString()));
    }

    /**
     * Returns null when nothing is summoned or the entity is no longer found in its recorded
     * level.
     */
    CompanionEntity activeEntity(final UUID owner) {
        final Active a = active.get(owner);
        return a != null && a.level().getEntity(a.entity()) instanceof final CompanionEntity pet ? pet : null;
    }
}
