// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.enchantment.Enchantments): plain state, no game mechanics.
package net.minecraft.world.item.enchantment;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;

public final class Enchantments {
    public static final ResourceKey<Enchantment> PROTECTION = key("protection");
    public static final ResourceKey<Enchantment> FEATHER_FALLING = key("feather_falling");
    public static final ResourceKey<Enchantment> RESPIRATION = key("respiration");
    public static final ResourceKey<Enchantment> AQUA_AFFINITY = key("aqua_affinity");
    public static final ResourceKey<Enchantment> DEPTH_STRIDER = key("depth_strider");
    public static final ResourceKey<Enchantment> SHARPNESS = key("sharpness");
    public static final ResourceKey<Enchantment> FIRE_ASPECT = key("fire_aspect");
    public static final ResourceKey<Enchantment> LOOTING = key("looting");
    public static final ResourceKey<Enchantment> EFFICIENCY = key("efficiency");
    public static final ResourceKey<Enchantment> UNBREAKING = key("unbreaking");
    public static final ResourceKey<Enchantment> POWER = key("power");
    public static final ResourceKey<Enchantment> MENDING = key("mending");

    private static ResourceKey<Enchantment> key(String name) {
        return ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(name));
    }

    /** Fills the (data-driven in vanilla) enchantment registry with these entries and their tags. */
    public static void bootstrap(Registry<Enchantment> registry) {
        // Eligibility is tested by item class or damageability here, where vanilla uses
        // enchantable item tags; for instance shears, which vanilla lets take efficiency, are not
        // a DiggerItem and fail the mining check.
        Predicate<ItemStack> durability = ItemStack::isDamageableItem;
        Predicate<ItemStack> armor = stack -> stack.getItem() instanceof ArmorItem;
        Predicate<ItemStack> head = stack -> stack.getItem() instanceof ArmorItem a && a.getEquipmentSlot() == EquipmentSlot.HEAD;
        Predicate<ItemStack> feet = stack -> stack.getItem() instanceof ArmorItem a && a.getEquipmentSlot() == EquipmentSlot.FEET;
        Predicate<ItemStack> sword = stack -> stack.getItem() instanceof SwordItem;
        Predicate<ItemStack> sharp = stack -> stack.getItem() instanceof SwordItem || stack.getItem() instanceof AxeItem;
        Predicate<ItemStack> mining = stack -> stack.getItem() instanceof DiggerItem;
        Predicate<ItemStack> bow = stack -> stack.getItem() instanceof BowItem;
        register(registry, PROTECTION, 4, 10, armor, armor, true);
        register(registry, FEATHER_FALLING, 4, 5, feet, feet, true);
        register(registry, RESPIRATION, 3, 2, head, head, true);
        register(registry, AQUA_AFFINITY, 1, 2, head, head, true);
        register(registry, DEPTH_STRIDER, 3, 2, feet, feet, true);
        register(registry, SHARPNESS, 5, 10, sharp, sword, true);
        register(registry, FIRE_ASPECT, 2, 2, sword, sword, true);
        register(registry, LOOTING, 3, 2, sword, sword, true);
        register(registry, EFFICIENCY, 5, 10, mining, mining, true);
        register(registry, UNBREAKING, 3, 5, durability, durability, true);
        register(registry, POWER, 5, 10, bow, bow, true);
        register(registry, MENDING, 1, 2, durability, durability, false);
    }

    private static void register(Registry<Enchantment> registry, ResourceKey<Enchantment> key, int maxLevel, int weight,
                                 Predicate<ItemStack> supported, Predicate<ItemStack> primary, boolean inTable) {
        Component name = Component.translatable("enchantment.minecraft." + key.location().getPath());
        Holder.Reference<Enchantment> holder = Registry.registerForHolder(registry, key, new Enchantment(name, maxLevel, weight, supported, primary));
        // Each entry gets just one tag, table or treasure, whereas vanilla binds several
        // enchantment tags (such as tradeable or non-treasure), which these entries do not carry.
        List<TagKey<Enchantment>> tags = inTable ? List.of(EnchantmentTags.IN_ENCHANTING_TABLE) : List.of(EnchantmentTags.TREASURE);
        holder.bindTags(tags);
    }

    private Enchantments() {}
}
