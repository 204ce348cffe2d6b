/*
 * Reads the gear catalog JSON once during class initialization and registers one deferred item per
 * entry. It also registers a creative tab that lists these items together with spawn eggs,
 * companion armor, extras and upgrades. create chooses each item's class and combat stats,
 * checking id suffixes before the catalog kind. A missing or unreadable catalog, a malformed id or
 * a repeated id aborts class initialization. register must be given the mod event bus so both
 * deferred registers take effect.
 */
package com.prilefen.zianmobs;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.food.Foods;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Registers the catalog's weapons, tools and other equipment plus the creative tab. */
public final class Gear {
    // One catalog entry per item, loaded from /assets/zianmobs/gear-catalog.json.
    public record Spec(String id, String name, String kind, String model, String pack,
                       String material, String armorTexture1, String armorTexture2, boolean armorModel) {}

    /**
     * Holds the catalog entries in file order, fixed once the static initializer finishes.
     */
    public static final List<Spec> CATALOG;
    /**
     * Insertion order follows the catalog, so the creative tab lists items in catalog order and
     * its icon is the first catalog item.
     */
    public static final Map<String, DeferredItem<Item>> ITEMS = new LinkedHashMap<>();
    private static final DeferredRegister.Items REGISTER = DeferredRegister.createItems("zianmobs");
    private static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "zianmobs");

    static {
        try (InputStream stream = Gear.class.getResourceAsStream(
                "/assets/zianmobs/gear-catalog.json")) {
            // A missing resource yields null instead of throwing, so it is turned into an
            // IOException and fails through the same initializer error as a read failure.
            if (stream == null) throw new IOException("Missing catalog");
            CATALOG = List.of(new Gson().fromJson(
                    new InputStreamReader(stream, StandardCharsets.UTF_8), Spec[].class));
        } catch (IOException exception) {
            throw new ExceptionInInitializerError(exception);
        }
        for (var spec : CATALOG) {
            // Ids must be 1 to 128 lowercase letters, digits or underscores; "toffy_rupee" passes
            // while "Toffy-Rupee" fails.
            if (!spec.id().matches("[a-z0-9_]{1,128}"))
                throw new IllegalStateException("Invalid gear ID");
            // Map.put returns the previous value, so a non-null result means the id already
            // appeared earlier in the catalog.
            if (ITEMS.put(spec.id(), REGISTER.register(spec.id(), () -> create(spec))) != null)
                throw new IllegalStateException("Duplicate gear");
        }
        TABS.register("equipment", () -> CreativeModeTab.builder()
                .title(Component.translatable("itemGroup.zianmobs"))
                .icon(() -> ITEMS.values().iterator().next().get().getDefaultInstance())
                .displayItems((parameters, output) -> {
                    // Catalog gear is listed first, followed by spawn eggs and the companion items
                    // in that order.
                    ITEMS.values().forEach(output::accept);
                    SpawnEggs.EGGS.forEach(output::accept);
                    CompanionContent.ARMOR.values().forEach(output::accept);
                    CompanionContent.EXTRAS.values().forEach(output::accept);
                    CompanionUpgrades.ITEMS.values().forEach(output::accept);
                }).build());
    }

    public static void register(IEventBus bus) {
        REGISTER.register(bus);
        TABS.register(bus);
    }

    /**
     * Every item uses the netherite tier and is fire resistant. The id tests run before the kind
     * switch, so "x_hammer" of kind AXE becomes an axe with damage bonus 8, and any other hammer
     * becomes a sword with bonus 6. An unrecognized kind yields a plain item.
     */
    private static Item create(Spec spec) {
        var tier = Tiers.NETHERITE;
        var properties = GearStyle.decorate(new Item.Properties().fireResistant(), spec);
        if (spec.id().equals("toffy_rupee")) {
            return new Item(properties.food(rupeeFood()).rarity(Rarity.EPIC));
        }
        if (spec.id().endsWith("_staff")) {
            return new StaffItem(tier, properties.attributes(SwordItem.createAttributes(tier, 5, -2.4F)), spec.pack());
        }
        if (spec.id().endsWith("_scythe")) {
            return new SwordItem(tier, properties.attributes(SwordItem.createAttributes(tier, 9, -2.4F)));
        }
        if (spec.id().endsWith("_hammer")) {
            return spec.kind().equals("AXE")
                    ? new AxeItem(tier, properties.attributes(AxeItem.createAttributes(tier, 8F, -3F)))
                    : new SwordItem(tier, properties.attributes(SwordItem.createAttributes(tier, 6, -2.4F)));
        }
        return switch (spec.kind()) {
            case "SWORD" -> new SwordItem(tier, properties.attributes(SwordItem.createAttributes(tier, 5, -2.4F)));
            case "AXE" -> new AxeItem(tier, properties.attributes(AxeItem.createAttributes(tier, 7F, -3F)));
            case "PICKAXE" -> new PickaxeItem(tier, properties.attributes(PickaxeItem.createAttributes(tier, 3F, -2.8F)));
            case "SHOVEL" -> new ShovelItem(tier, properties.attributes(ShovelItem.createAttributes(tier, 3.5F, -3F)));
            case "HOE" -> new HoeItem(tier, properties.attributes(HoeItem.createAttributes(tier, -2F, 0F)));
            // All four ranged and utility kinds get the same fixed durability of 2031.
            case "BOW" -> new EnhancedBow(properties.durability(2031));
            case "CROSSBOW" -> new EnhancedCrossbow(properties.durability(2031));
            case "FISHING_ROD" -> new FishingRodItem(properties.durability(2031));
            case "SHIELD" -> new ShieldItem(properties.durability(2031));
            case "WING_TOTEM" -> new WingsTotem.WingItem(properties);
            default -> new Item(properties);
        };
    }

    static FoodProperties rupeeFood() {
        // Enchanted golden apple effects lasting 30% longer, always edible, eaten 25% slower.
        FoodProperties base = Foods.ENCHANTED_GOLDEN_APPLE;
        // Each effect keeps its original probability. A 100-tick effect becomes round(130.0) = 130
        // ticks, and amplifier and display flags are copied unchanged.
        List<FoodProperties.PossibleEffect> effects = base.effects().stream()
                .map(possible -> new FoodProperties.PossibleEffect(() -> {
                    var effect = possible.effect();
                    return new MobEffectInstance(effect.getEffect(),
                            Math.round(effect.getDuration() * 1.3F), effect.getAmplifier(),
                            effect.isAmbient(), effect.isVisible(), effect.showIcon());
                }, possible.probability())).toList();
        return new FoodProperties(base.nutrition(), base.saturation(), true,
                base.eatSeconds() * 1.25F, base.usingConvertsTo(), effects);
    }
}
