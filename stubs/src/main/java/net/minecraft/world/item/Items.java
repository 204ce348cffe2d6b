// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.Items): plain state, no game mechanics.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/** The vanilla items the mod names, registered under minecraft:<name>, plus a few basics. */
public final class Items {
    /**
     * AIR is a plain Item in this stub, while the game registers it as an AirItem tied to the air
     * block.
     */
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item STICK = register("stick", new Item(new Item.Properties()));
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    /**
     * This stub registers FIREWORK_ROCKET, ENCHANTED_BOOK, SNOWBALL and FIRE_CHARGE as plain
     * Items, whereas the game gives each its own Item subclass with its own behaviour.
     */
    public static final Item FIREWORK_ROCKET = register("firework_rocket", new Item(new Item.Properties()));
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item NETHERITE_INGOT = register("netherite_ingot", new Item(new Item.Properties().fireResistant()));
    public static final Item BOOK = register("book", new Item(new Item.Properties()));
    public static final Item ENCHANTED_BOOK = register("enchanted_book", new Item(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)
            .component(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY).component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true)));
    public static final Item ARROW = register("arrow", new ArrowItem(new Item.Properties()), ItemTags.ARROWS);
    public static final Item BOW = register("bow", new BowItem(new Item.Properties().durability(384)));
    public static final Item CROSSBOW = register("crossbow", new CrossbowItem(new Item.Properties().stacksTo(1).durability(465)));
    public static final Item SHIELD = register("shield", new ShieldItem(new Item.Properties().durability(336)));
    public static final Item SNOWBALL = register("snowball", new Item(new Item.Properties().stacksTo(16)));
    public static final Item DRAGON_BREATH = register("dragon_breath", new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final Item FIRE_CHARGE = register("fire_charge", new Item(new Item.Properties()));
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying", new Item(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)));
    public static final Item WITHER_SKELETON_SKULL = register("wither_skeleton_skull", new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final Item IRON_SWORD = register("iron_sword",
            new SwordItem(Tiers.IRON, new Item.Properties().attributes(SwordItem.createAttributes(Tiers.IRON, 3, -2.4F))), ItemTags.SWORDS);
    public static final Item IRON_AXE = register("iron_axe",
            new AxeItem(Tiers.IRON, new Item.Properties().attributes(DiggerItem.createAttributes(Tiers.IRON, 6.0F, -3.1F))), ItemTags.AXES);
    public static final Item NETHERITE_SWORD = register("netherite_sword",
            new SwordItem(Tiers.NETHERITE, new Item.Properties().fireResistant().attributes(SwordItem.createAttributes(Tiers.NETHERITE, 3, -2.4F))), ItemTags.SWORDS);
    public static final Item NETHERITE_SHOVEL = register("netherite_shovel",
            new ShovelItem(Tiers.NETHERITE, new Item.Properties().fireResistant().attributes(DiggerItem.createAttributes(Tiers.NETHERITE, 1.5F, -3.0F))), ItemTags.SHOVELS);
    public static final Item NETHERITE_PICKAXE = register("netherite_pickaxe",
            new PickaxeItem(Tiers.NETHERITE, new Item.Properties().fireResistant().attributes(DiggerItem.createAttributes(Tiers.NETHERITE, 1.0F, -2.8F))), ItemTags.PICKAXES);
    public static final Item NETHERITE_AXE = register("netherite_axe",
            new AxeItem(Tiers.NETHERITE, new Item.Properties().fireResistant().attributes(DiggerItem.createAttributes(Tiers.NETHERITE, 5.0F, -3.0F))), ItemTags.AXES);
    public static final Item NETHERITE_HOE = register("netherite_hoe",
            new HoeItem(Tiers.NETHERITE, new Item.Properties().fireResistant().attributes(DiggerItem.createAttributes(Tiers.NETHERITE, -4.0F, 0.0F))), ItemTags.HOES);

    @SafeVarargs
    private static Item register(String name, Item item, TagKey<Item>... tags) {
        Holder.Reference<Item> holder = Registry.registerForHolder(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
        // Tags are bound here at registration, whereas the game binds them from data pack tag
        // files when data loads, so an item counts as tagged here only if it is listed above.
        for (TagKey<Item> tag : List.of(tags)) holder.addTag(tag);
        return item;
    }

    private Items() {}
}
