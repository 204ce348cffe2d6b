/*
 * Defines per-stat upgrade levels for companions and the set of upgrade material items. A static
 * initializer expands seven families into two variants each: 0a gives 1 point and 1a gives 2. Each
 * variant adds a Material to CATALOG and registers an item with a name and lore under the same id
 * in ITEMS. register(bus) must be called to attach the deferred register to the event bus. Levels
 * holds six stat levels, each kept within 0..10, and add raises one stat, or all of them, while
 * clamping at 10.
 */
package com.prilefen.zianmobs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.component.ItemLore;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class CompanionUpgrades {
    public record Levels(int health, int damage, int armor, int duration, int cooldown, int revive) {
        public static final Levels ZERO = new Levels(0, 0, 0, 0, 0, 0);

        /**
         * Rejects any level outside 0..10, so every Levels instance is in range.
         */
        public Levels {
            for (int value : new int[] {health, damage, armor, duration, cooldown, revive}) {
                if (value < 0 || value > 10) {
                    throw new IllegalArgumentException("Nivel de mejora inválido");
                }
            }
        }

        /**
         * Unlike add, this accepts only the six stat names; "all" or any other name throws.
         */
        int get(String stat) {
            return switch (stat) {
                case "health" -> health;
                case "damage" -> damage;
                case "armor" -> armor;
                case "duration" -> duration;
                case "cooldown" -> cooldown;
                case "revive" -> revive;
                default -> throw new IllegalArgumentException("Mejora desconocida");
            };
        }

        /**
         * Builds a new record rather than changing this one. "all" raises all six stats, and a
         * name matching none returns an equal copy. For example, health 9 plus 2 points gives
         * min(10, 11) = 10.
         */
        Levels add(String stat, int points) {
            return new Levels(
                    next("health", stat, health, points),
                    next("damage", stat, damage, points),
                    next("armor", stat, armor, points),
                    next("duration", stat, duration, points),
                    next("cooldown", stat, cooldown, points),
                    next("revive", stat, revive, points));
        }

        private static int next(String target, String stat, int current, int points) {
            return stat.equals(target) || stat.equals("all")
                    ? Math.min(10, current + points)
                    : current;
        }

        public String summary() {
            return "Vida " + health + "/10 · Daño " + damage + "/10 · Armadura "
                    + armor + "/10 · Duración " + duration + "/10 · Espera "
                    + cooldown + "/10 · Resurrección " + revive + "/10";
        }
    }

    /**
     * In the catalog, stat is one of the six names or "all", and points is 1 or 2.
     */
    public record Material(String id, String name, String stat, int points) {
    }

    /**
     * Both collections are filled once, in the same order, by the static initializer; the
     * LinkedHashMap keeps that insertion order.
     */
    public static final List<Material> CATALOG = new ArrayList<>();
    public static final Map<String, DeferredItem<Item>> ITEMS = new LinkedHashMap<>();
    private static final DeferredRegister.Items REGISTER = DeferredRegister.createItems("zianmobs");

    static {
        // Each row holds the id stem, the display name, the stat raised and the first lore line.
        String[][] families = {
            {"dark_geode", "Geoda del Umbral", "armor", "Fortalece la coraza de tu vínculo."},
            {"hallow_skull", "Cráneo del Retorno", "revive", "Acorta el viaje de regreso del alma."},
            {"infested_egg", "Huevo del Renacer", "health", "En su interior palpita una vida ancestral."},
            {"magical_core", "Núcleo del Eclipse", "damage", "Despierta el poder que duerme en tu aliado."},
            {"magical_substance", "Esencia Crepuscular", "duration", "Prolonga los dones de tu compañero."},
            {"nano_nest", "Nido del Instante", "cooldown", "Devuelve el aliento a la magia del vínculo."},
            {"shadow_diamond", "Diamante del Vínculo", "all", "Eleva todos los dones que aún puedan crecer."},
        };
        for (String[] family : families) {
            for (int variant = 0; variant < 2; variant++) {
                // For example, family dark_geode with variant 1 gives "shadow_dark_geode_1a" worth
                // 2 points.
                String id = "shadow_" + family[0] + "_" + variant + "a";
                int points = variant + 1;
                String name = family[1] + (variant == 1 ? " · Despierto" : "");
                CATALOG.add(new Material(id, name, family[2], points));
                // The supplier runs only when the registry event fires. It captures this
                // iteration's name, family and points, and the stack limit is 64.
                ITEMS.put(id, REGISTER.register(id, () -> new Item(new Item.Properties()
                        .stacksTo(64)
                        .component(DataComponents.ITEM_NAME, Component.literal("✧ " + name)
                                .withStyle(ChatFormatting.LIGHT_PURPLE))
                        .component(DataComponents.LORE, new ItemLore(List.of(
                                Component.literal(family[3]).withStyle(ChatFormatting.GRAY),
                                Component.literal(label(family[2]) + " · +" + points + " nivel"
                                        + (points == 1 ? "" : "es")).withStyle(ChatFormatting.GOLD),
                                Component.literal("Úsalo desde el refugio de compañeros.")
                                        .withStyle(ChatFormatting.DARK_PURPLE)))))));
            }
        }
    }

    /**
     * Covers "all" as well as the six stats; any other name throws.
     */
    public static String label(String stat) {
        return switch (stat) {
            case "health" -> "Vida";
            case "damage" -> "Daño";
            case "armor" -> "Armadura";
            case "duration" -> "Duración del apoyo";
            case "cooldown" -> "Espera del apoyo";
            case "revive" -> "Resurrección";
            case "all" -> "Todos los dones";
            default -> throw new IllegalArgumentException("Mejora desconocida");
        };
    }

    /**
     * Linear search over the catalog; an unknown id throws IllegalArgumentException.
     */
    public static Material material(String id) {
        return CATALOG.stream().filter(m -> m.id().equals(id)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Material desconocido"));
    }

    public static void register(IEventBus bus) {
        REGISTER.register(bus);
    }
}
