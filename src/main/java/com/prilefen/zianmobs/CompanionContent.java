/*
 * Loads the companion catalog from a bundled JSON resource when the class initializes, then
 * registers one companion entity type per catalog id, a titan armor material, four titan armor
 * pieces, a double sword and a gauntlet under the "zianmobs" namespace. Every register call
 * happens during static initialization, so the deferred registers are already filled when
 * register(bus) attaches them to the mod event bus. That method also adds a listener giving every
 * companion type CompanionEntity's attributes. Id lookups go through definition, a linear scan of
 * the catalog.
 */
package com.prilefen.zianmobs;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class CompanionContent {
    /**
     * Gson fills each record from a JSON object by component name; flying and death pick death
     * timing and animations in CompanionEntity.
     */
    public record Definition(String id, String name, boolean flying, boolean glow, boolean death) {}
    /**
     * Static fields initialize in textual order, so CATALOG is ready before IDS and the static
     * block read it.
     */
    public static final List<Definition> CATALOG = load();
    public static final List<String> IDS = CATALOG.stream().map(Definition::id).toList();

    private static List<Definition> load() {
        try (InputStream in = CompanionContent.class.getResourceAsStream("/assets/zianmobs/companion-catalog.json")) {
            // A missing resource, malformed JSON or a null array rejected by List.of all surface
            // as ExceptionInInitializerError, so the class fails to load rather than running with
            // an empty catalog.
            return List.of(new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Definition[].class));
        } catch (Exception ex) { throw new ExceptionInInitializerError(ex); }
    }
    /**
     * The first entry with a matching id wins if ids repeat, and an unknown id throws
     * NoSuchElementException.
     */
    public static Definition definition(String id) { return CATALOG.stream().filter(d -> d.id().equals(id)).findFirst().orElseThrow(); }

    private static final DeferredRegister<EntityType<?>> TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, "zianmobs");
    /**
     * Keyed by catalog id in catalog order, while the registry name carries a "companion_" prefix,
     * e.g. "otter" becomes "companion_otter".
     */
    public static final Map<String, DeferredHolder<EntityType<?>, EntityType<CompanionEntity>>> PETS = new LinkedHashMap<>();
    private static final DeferredRegister<ArmorMaterial> MATERIALS = DeferredRegister.create(Registries.ARMOR_MATERIAL, "zianmobs");
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("zianmobs");
    public static final Map<String, DeferredItem<Item>> EXTRAS = new LinkedHashMap<>();
    public static final Map<String, DeferredItem<Item>> ARMOR = new LinkedHashMap<>();
    /**
     * Defense per slot is helmet 3, chest 8, legs 6, boots 3, body 11, with enchantability 15,
     * netherite-ingot repair, toughness 3, knockback resistance 0.1 and a single "zianmobs:thanos"
     * texture layer.
     */
    private static final Holder<ArmorMaterial> TITAN = MATERIALS.register("titan", () -> new ArmorMaterial(
            Map.of(ArmorItem.Type.HELMET, 3, ArmorItem.Type.CHESTPLATE, 8, ArmorItem.Type.LEGGINGS, 6, ArmorItem.Type.BOOTS, 3, ArmorItem.Type.BODY, 11),
            15, SoundEvents.ARMOR_EQUIP_NETHERITE, () -> Ingredient.of(Items.NETHERITE_INGOT), List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath("zianmobs", "thanos"))), 3F, 0.1F));

    static {
        // Otters get a 0.65-wide, 0.6-tall hitbox, and every other companion gets 0.5 wide by 0.85
        // tall.
        for (var id : IDS) PETS.put(id, TYPES.register("companion_" + id, () -> EntityType.Builder.of(CompanionEntity::new, MobCategory.CREATURE).sized(id.equals("otter") ? .65f : .5f, id.equals("otter") ? .6f : .85f).clientTrackingRange(10).build("zianmobs:companion_" + id)));
        for (var type : List.of(ArmorItem.Type.HELMET, ArmorItem.Type.CHESTPLATE, ArmorItem.Type.LEGGINGS, ArmorItem.Type.BOOTS)) {
            var id = "titan_" + type.getName();
            // getDurability multiplies the slot's base durability by 37, so the helmet gets 11 ×
            // 37 = 407. The name and lore are fixed components, with a gold first lore line.
            ARMOR.put(id, ITEMS.register(id, () -> new ArmorItem(TITAN, type, new Item.Properties().fireResistant().durability(type.getDurability(37)).component(DataComponents.ITEM_NAME, Component.translatable("item.zianmobs." + id).withStyle(ChatFormatting.GOLD)).component(DataComponents.LORE, new ItemLore(List.of(Component.literal("✧ Legado del Titán").withStyle(ChatFormatting.GOLD), Component.literal("Forjado para soportar el destino.").withStyle(ChatFormatting.GRAY)))))));
        }
        // Sword attributes come from the netherite tier with 5 bonus damage and a -2.4
        // attack-speed modifier.
        EXTRAS.put("titan_double_sword", ITEMS.register("titan_double_sword", () -> new TitanAbilities.Blade(titanProperties("titan_double_sword", "Dos filos, una voluntad inquebrantable.", "Su sombra anuncia la caída de los reinos.").attributes(SwordItem.createAttributes(Tiers.NETHERITE, 5, -2.4f)))));
        // The gauntlet has no tier, so its durability of 736 is set directly on the shared
        // properties.
        EXTRAS.put("titan_gauntlet", ITEMS.register("titan_gauntlet", () -> new TitanAbilities.Gauntlet(titanProperties("titan_gauntlet", "Las estrellas reposan en su puño dorado.", "Alza tu mano y desafía al destino.").durability(736))));
    }

    /**
     * Shared base for the two extras, giving them a fire-resistant gold translated name and three
     * lore lines, whose first line is light purple unlike the armor's gold one.
     */
    private static Item.Properties titanProperties(String id, String first, String second) {
        return new Item.Properties().fireResistant().component(DataComponents.ITEM_NAME, Component.translatable("item.zianmobs." + id).withStyle(ChatFormatting.GOLD)).component(DataComponents.LORE, new ItemLore(List.of(Component.literal("✧ Legado del Titán").withStyle(ChatFormatting.LIGHT_PURPLE), Component.literal(first).withStyle(ChatFormatting.GRAY), Component.literal(second).withStyle(ChatFormatting.GRAY))));
    }
    /**
     * The listener calls get() on every holder when the attribute event fires, which relies on
     * TYPES having been registered on the same bus first.
     */
    public static void register(IEventBus bus) { TYPES.register(bus); MATERIALS.register(bus); ITEMS.register(bus); bus.addListener((EntityAttributeCreationEvent e) -> PETS.values().forEach(t -> e.put(t.get(), CompanionEntity.attributes().build()))); }
    public static String name(String id) { return definition(id).name(); }
    /**
     * The id is ignored, so every companion reports the same support text.
     */
    public static String support(String id) { return "Apoyo aleatorio: 1 o 2 beneficios durante 30 s"; }
}
