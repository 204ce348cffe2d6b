/*
 * Holds the live combat and gear tuning as one immutable Data snapshot in a static field. start
 * loads it from tuning.json, save replaces it and stop resets it to the defaults. Each record
 * checks every value in its constructor, so a bad file or bad save input throws before it can
 * become current. Lookups fall back to built-in values: attack derives per-mob defaults from the
 * id, and gear derives stats from the item's default attribute modifiers. update rewrites a held
 * stack's modifiers, durability, lore, name and tool to match its item's default instance.
 */
package com.prilefen.zianmobs;

import com.prilefen.zianmobs.core.AtomicJson;
import com.prilefen.zianmobs.core.Definitions;
import com.prilefen.zianmobs.storage.StorageFiles;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;

/** Combat and gear tuning, validated before it becomes live. */
public final class Tuning {
    /**
     * Per-mob attack tuning; cooldown and windup are in ticks and poison in seconds, as the bounds
     * message states.
     */
    public record Attack(boolean enabled, int cooldown, int windup, double radius, double multiplier, int poisonSeconds,
        double leap, int roarCooldown, int roarSeconds, double roarRadius) {
        /**
         * Seven-argument form used by attack's fallback; it fills the roar fields with a 300-tick
         * cooldown, 8 seconds and radius 15, all inside the checked ranges.
         */
        public Attack(boolean enabled, int cooldown, int windup, double radius, double multiplier, int poisonSeconds,
            double leap) {
            this(enabled, cooldown, windup, radius, multiplier, poisonSeconds, leap, 300, 8, 15D);
        }
        public Attack {
            // Range checks alone would let NaN through, because every comparison with NaN is
            // false; summing the doubles and testing Double.isFinite rejects a NaN or infinite
            // value in any of the four fields.
            if (cooldown < 20 || cooldown > 1200 || windup < 1 || windup > 100
                || radius < 1 || radius > 8 || multiplier < 0
                || multiplier > 5 || poisonSeconds < 0 || poisonSeconds > 30
                || leap < 0 || leap > 1.5 || roarCooldown < 20 || roarCooldown > 12000
                || roarSeconds < 1 || roarSeconds > 60 || roarRadius < 1
                || roarRadius > 24 || !Double.isFinite(radius + multiplier + leap + roarRadius))
                throw new IllegalArgumentException("Ataque fuera de límites: espera 20–1200 ticks, preparación 1–100, radio 1–8, daño ×0–5, veneno 0–30 s, impulso 0–1.5");
        }
    }

    /**
     * Gear stats; defaults(Item) builds these from an item's attribute modifiers, with projectile
     * fixed at 2.
     */
    public record Stats(double damage, double speed, int durability, double armor, double toughness, double knockback,
        double projectile) {
        public Stats {
            // The isFinite test on the sum catches NaN or infinity, which the range comparisons
            // would pass; knockback is limited to 0–1 and projectile to 0.1–20.
            if (!Double.isFinite(damage + speed + armor + toughness + knockback + projectile) || damage < 0 || damage > 128
                || speed < 0.1 || speed > 8 || durability < 1 || durability > 10000 || armor < 0 || armor > 30
                || toughness < 0 || toughness > 20 || knockback < 0 || knockback > 1 || projectile < .1 || projectile > 20)
                throw new IllegalArgumentException("Estadísticas fuera de límites");
        }
    }

    public record Settings(boolean zones, boolean bossbars, boolean leash) {}
    /**
     * Whole-file snapshot; the compact constructor copies every map, so a Data never changes after
     * it is built.
     */
    public record Data(int schema, Map<String, Attack> attacks, Map<String, Stats> gear, Settings settings,
        Map<String, NpcProfiles.Spec> npcs) {
        /**
         * Keeps the NPC profiles of the current snapshot, so start can rebuild attacks and gear
         * without losing them; while current is still null it uses an empty map.
         */
        public Data(int schema, Map<String, Attack> attacks, Map<String, Stats> gear, Settings settings) {
            this(schema, attacks, gear, settings, current == null ? Map.of() : current.npcs());
        }
        public Data {
            // A null NPC map, as from a file without that field, becomes empty; Map.copyOf gives
            // an unmodifiable copy and rejects null keys or values.
            npcs = npcs == null ? Map.of() : Map.copyOf(npcs);
            if (npcs.size() > 256) throw new IllegalArgumentException("Demasiados NPC");
            for (var id : npcs.keySet()) Definitions.id(id);
            // Only schema 1 is accepted; attacks are capped at 256 entries and gear at 128.
            if (schema != 1 || attacks.size() > 256 || gear.size() > 128 || settings == null)
                throw new IllegalArgumentException("Configuración inválida");
            attacks = Map.copyOf(attacks); gear = Map.copyOf(gear);
            for (var id : attacks.keySet()) Definitions.id(id);
            // Gear keys must be 1–128 characters of lowercase letters, digits and underscores.
            for (var id : gear.keySet()) if (!id.matches("[a-z0-9_]{1,128}")) throw new IllegalArgumentException("Equipo inválido");
        }
    }

    /**
     * Starts as the empty defaults so lookups work before start; file stays null until start, and
     * save checks it.
     */
    static Data current = defaults(); private static Path file;
    static Data defaults() { return new Data(1, Map.of(), Map.of(), new Settings(true, true, true), Map.of()); }
    /**
     * The read falls back to defaults() when the file gives nothing; the cleaned result is then
     * written back on every start, even when unchanged.
     */
    static void start(Path root) throws Exception {
        file = root.resolve("tuning.json"); current = AtomicJson.read(file, Data.class, defaults());
        // Drops tuning for retired content; leftover gear tuning is backed up once and discarded.
        var attacks = new LinkedHashMap<>(current.attacks());
        var gear = new LinkedHashMap<>(current.gear());
        // Attack keys are bare ids, so the namespace is prefixed before checking the retired
        // entity set; gear keys are compared as they are.
        attacks.keySet().removeIf(id -> ContentRetirement.ENTITIES.contains("zianmobs:" + id));
        gear.keySet().removeIf(ContentRetirement.ITEMS::contains);
        // Any gear entry left after removal triggers a one-time backup to a fixed file, and then
        // all gear tuning is dropped, so gear always starts empty here.
        if (!gear.isEmpty()) {
            var fixedBackup = root.resolve("tuning-before-beta6.json");
            if (!StorageFiles.exists(fixedBackup)) AtomicJson.write(fixedBackup, current);
            gear.clear();
        }
        // Built with the four-argument constructor, which carries over the NPC profiles just read
        // into current.
        var next = new Data(1, attacks, gear, current.settings());
        // A second backup, written only if absent, keeps the file as it was before its first
        // content-changing cleanup.
        if (!next.equals(current)) {
            var backup = root.resolve("tuning-before-beta4.json");
            if (!StorageFiles.exists(backup)) AtomicJson.write(backup, current);
        }
        current = next; AtomicJson.write(file, current);
    }
    static void stop() { current = defaults(); file = null; }
    /**
     * Writes first and swaps current only after the write returns, so a failed write leaves the
     * live tuning unchanged; calling before start throws.
     */
    static void save(Data next) throws Exception { if (file == null) throw new IllegalStateException("Servidor no disponible"); AtomicJson.write(file, next); current = next; }

    /**
     * Fallback when no entry exists: "oni_brute" gets cooldown 50 and radius 5, others 25 and 2.5;
     * an id starting "cursed_one_" gets leap 0.8, otherwise 0; windup is 12 and multiplier 1.
     */
    public static Attack attack(String id) { return current.attacks().getOrDefault(id,
        new Attack(true, id.equals("oni_brute") ? 50 : 25, 12, id.equals("oni_brute") ? 5 : 2.5, 1, 0, id.startsWith("cursed_one_") ? .8D : 0D)); }

    /**
     * Looks the item up in the "zianmobs" namespace and derives its stats from its default
     * attribute modifiers.
     */
    public static Stats gear(String id) { return defaults(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("zianmobs", id))); }
    static Stats defaults(Item item) {
        // Base damage 1 and speed 4 match the player's base attack values, and each modifier
        // amount is added whatever its operation, so +6 damage and -2.4 speed give 7 and 1.6.
        double damage = 1, speed = 4, armor = 0, tough = 0, kb = 0;
        for (var entry : item.getDefaultInstance().getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY).modifiers()) {
            double value = entry.modifier().amount();
            if (entry.attribute().equals(Attributes.ATTACK_DAMAGE)) damage += value;
            if (entry.attribute().equals(Attributes.ATTACK_SPEED)) speed += value;
            if (entry.attribute().equals(Attributes.ARMOR)) armor += value;
            if (entry.attribute().equals(Attributes.ARMOR_TOUGHNESS)) tough += value;
            if (entry.attribute().equals(Attributes.KNOCKBACK_RESISTANCE)) kb += value;
        }
        // Damage is floored at 0, speed at 0.1, and an item with max damage 0 gets durability 1;
        // armor, toughness and knockback pass as summed, so a sum outside the Stats ranges makes
        // this throw.
        return new Stats(Math.max(0, damage), Math.max(.1, speed), Math.max(1, item.getDefaultInstance().getMaxDamage()), armor, tough, kb, 2);
    }
    /**
     * Resyncs a stack of this mod's gear with its item's default instance.
     */
    static void update(ItemStack stack) {
        if (stack.isEmpty()) return;
        var id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Only stacks of registered gear in this namespace are touched; anything else returns
        // unchanged.
        if (!id.getNamespace().equals("zianmobs") || !Gear.ITEMS.containsKey(id.getPath())) return;
        var defaults = stack.getItem().getDefaultInstance();
        var entries = defaults.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        // Components are written only when they differ, so a stack that already matches is left as
        // it is.
        if (!entries.equals(stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY))) stack.set(DataComponents.ATTRIBUTE_MODIFIERS, entries);
        if (defaults.getMaxDamage() > 0) {
            // Ordering matters: a stale lower max can clamp the old damage below; it is raised above first.
            if (stack.getMaxDamage() != defaults.getMaxDamage()) stack.set(DataComponents.MAX_DAMAGE, defaults.getMaxDamage());
            // Keeps the stack one use from breaking: with a default max of 500 and damage 600,
            // damage becomes 499.
            if (stack.getDamageValue() >= defaults.getMaxDamage()) stack.setDamageValue(defaults.getMaxDamage() - 1);
        }
        // Lore is mirrored from the default instance whenever the two differ.
        if (!Objects.equals(stack.get(DataComponents.LORE), defaults.get(DataComponents.LORE))) stack.set(DataComponents.LORE, defaults.get(DataComponents.LORE));
        // Item names are resynced from the defaults as well.
        if (!Objects.equals(stack.get(DataComponents.ITEM_NAME), defaults.get(DataComponents.ITEM_NAME)))
            stack.set(DataComponents.ITEM_NAME, defaults.get(DataComponents.ITEM_NAME));
        var tool = defaults.get(DataComponents.TOOL);
        // A tool component is only added or replaced, never removed when the default has none.
        if (tool != null && !tool.equals(stack.get(DataComponents.TOOL))) stack.set(DataComponents.TOOL, tool);
    }
}
