/*
 * Server-side self-check that throws IllegalStateException at the first failed expectation about
 * this mod's gear. It checks catalog decoration and stats derived from netherite, then checks that
 * Tuning.update upgrades old stack components while keeping an anvil name. Next it exercises the
 * bow and the rupee on the given player, restoring the player's hands afterwards. Finally it saves
 * tuning data containing a per-gear override and restarts Tuning to confirm the override is
 * dropped. It changes live state: the player's items and effects, entities in the world, and saved
 * tuning data.
 */
package com.prilefen.zianmobs;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.food.Foods;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.storage.LevelResource;

final class GearSmoke {
    /**
     * Every check goes through this helper, so the run stops at the first false condition and
     * reports its message.
     */
    private static void require(boolean ok, String why) { if (!ok) throw new IllegalStateException(why); }

    static void run(ServerPlayer player, Zones zones) throws Exception {
        for (Gear.Spec spec : Gear.CATALOG) {
            Item item = Gear.ITEMS.get(spec.id()).get();
            ItemStack stack = item.getDefaultInstance();
            // GearStyle.decorate gives each item a name plus collection, first and second lore
            // lines, so exactly three are expected.
            require(stack.get(DataComponents.ITEM_NAME) != null && stack.get(DataComponents.LORE).lines().size() == 3,
                    "Missing decorated name/lore: " + spec.id());
            require(stack.get(DataComponents.LORE).lines().stream().noneMatch(line ->
                    line.getString().contains("━") || line.getString().contains("---")), "Lore contains separators");
            // Only these five kinds have a netherite counterpart; other kinds skip the stat
            // checks.
            Item vanilla = switch (spec.kind()) {
                case "SWORD" -> Items.NETHERITE_SWORD; case "AXE" -> Items.NETHERITE_AXE; case "PICKAXE" -> Items.NETHERITE_PICKAXE;
                case "SHOVEL" -> Items.NETHERITE_SHOVEL; case "HOE" -> Items.NETHERITE_HOE; default -> null;
            };
            if (vanilla != null) {
                // Scythes must deal a fixed 14.0. Other items must deal their netherite
                // counterpart's damage plus 2, and hammers 1 more. For example, if the netherite
                // sword's default is 8, a sword must give 10 and a hammer 11. The 0.001 tolerance
                // absorbs floating-point error. 2031 is vanilla netherite durability.
                require(Math.abs(Tuning.defaults(item).damage() - (spec.id().endsWith("_scythe") ? 14.0
                        : Tuning.defaults(vanilla).damage() + 2 + (spec.id().endsWith("_hammer") ? 1 : 0))) < 0.001, "Not netherite +2 damage: " + spec.id());
                require(stack.getMaxDamage() == 2031, "Not netherite durability");
            }
        }
        // Simulates a stale stack with no modifiers, 250 durability and a custom name.
        // Tuning.update must restore the current defaults without touching the name.
        Item sword = Gear.ITEMS.get("carnivoret_weapon_set_sword").get();
        ItemStack old = sword.getDefaultInstance();
        old.set(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        old.set(DataComponents.MAX_DAMAGE, 250);
        old.set(DataComponents.CUSTOM_NAME, Component.literal("Mi espada personal"));
        Tuning.update(old);
        require(old.getMaxDamage() == 2031
                && old.get(DataComponents.ATTRIBUTE_MODIFIERS).equals(sword.getDefaultInstance().get(DataComponents.ATTRIBUTE_MODIFIERS)),
                "Old item components were not upgraded");
        require(old.getHoverName().getString().equals("Mi espada personal"), "Anvil custom name overwritten");

        // Both hands are saved so the finally block can restore them even when a check throws.
        ItemStack main = player.getMainHandItem();
        ItemStack off = player.getOffhandItem();
        ServerLevel world = player.serverLevel();
        try {
            EnhancedBow bow = (EnhancedBow) Gear.ITEMS.get("carnivoret_weapon_set_bow").get();
            // releaseUsing receives the remaining use time, so draw is the number of ticks held. A
            // 16-tick draw must give a crit arrow and a 15-tick draw must not.
            for (int draw : List.of(15, 16)) {
                ItemStack stack = bow.getDefaultInstance();
                player.setItemSlot(EquipmentSlot.MAINHAND, stack);
                player.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.ARROW, 3));
                player.startUsingItem(InteractionHand.MAIN_HAND);
                // Arrows already near the player are captured by UUID first, so only the arrow
                // from this shot is counted.
                List<UUID> before = world.getEntitiesOfClass(Arrow.class, player.getBoundingBox().inflate(8)).stream().map(Arrow::getUUID).toList();
                bow.releaseUsing(stack, world, player, bow.getUseDuration(stack, player) - draw);
                List<Arrow> arrows = world.getEntitiesOfClass(Arrow.class, player.getBoundingBox().inflate(8)).stream()
                        .filter(a -> a.getOwner() == player && !before.contains(a.getUUID())).toList();
                require(arrows.size() == 1, "Bow did not fire exactly once");
                Arrow arrow = arrows.getFirst();
                require(arrow.getBaseDamage() == 4.0, "Bow base arrow damage is not +2");
                require(arrow.isCritArrow() == (draw == 16), "Bow tension does not reach full power at exactly 16 ticks");
                // The offhand is reset to 3 arrows and the bow is a fresh stack on each pass, so
                // each shot must leave 2 arrows and exactly 1 point of wear.
                require(player.getOffhandItem().getCount() == 2 && stack.getDamageValue() == 1, "Bow ammo or durability consumption changed");
                // Discarding the test arrows keeps them out of the next pass's search and out of
                // the world.
                arrows.forEach(Entity::discard);
                player.stopUsingItem();
            }

            Item rupee = Gear.ITEMS.get("toffy_rupee").get();
            ItemStack stack = new ItemStack(rupee, 2);
            // The rupee must take 40 ticks to use and be edible at full hunger. Eating one must
            // leave 1 of 2.
            require(rupee.getUseDuration(stack, player) == 40, "Rupee consumption is not 25% slower");
            FoodProperties food = stack.get(DataComponents.FOOD);
            require(food != null && food.canAlwaysEat(), "Rupee cannot be eaten at full hunger");
            rupee.finishUsingItem(stack, world, player);
            require(stack.getCount() == 1, "Rupee did not consume one item");
            for (FoodProperties.PossibleEffect possible : Foods.ENCHANTED_GOLDEN_APPLE.effects()) {
                MobEffectInstance base = possible.effect();
                MobEffectInstance actual = player.getEffect(base.getEffect());
                // Each enchanted golden apple effect must appear at the same amplifier with its
                // duration times 1.3, rounded; a 400-tick effect must last 520 ticks. Each effect
                // is removed after it is checked.
                require(actual != null && actual.getAmplifier() == base.getAmplifier()
                        && actual.getDuration() == Math.round(base.getDuration() * 1.3f), "Rupee buff differs from +30% duration");
                player.removeEffect(base.getEffect());
            }
        } finally {
            // Clears any use still in progress before the saved hands are put back.
            player.stopUsingItem();
            player.setItemSlot(EquipmentSlot.MAINHAND, main);
            player.setItemSlot(EquipmentSlot.OFFHAND, off);
        }

        // Simulate an old configuration with per-gear overrides:
        // restarting tuning for this world must ignore them.
        LinkedHashMap<String, Tuning.Stats> legacy = new LinkedHashMap<>(Tuning.current.gear());
        legacy.put("carnivoret_weapon_set_sword", new Tuning.Stats(128, 8, 20, 0, 0, 0, 2));
        Tuning.save(new Tuning.Data(1, Tuning.current.attacks(), legacy, Tuning.current.settings()));
        // Restarting reloads from this world's data/zianmobs folder, where save just wrote the
        // override. The gear map must come back empty, with the sword at its fixed 10.0 damage.
        Tuning.start(player.server.getWorldPath(LevelResource.ROOT).resolve("data/zianmobs"));
        require(Tuning.current.gear().isEmpty() && Tuning.gear("carnivoret_weapon_set_sword").damage() == 10.0,
                "Old world gear overrides still affect fixed stats");
    }
    private GearSmoke() {}
}
