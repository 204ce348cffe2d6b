/*
 * Checks the mod's weapons, shields, food, spawn eggs, tooltips and creative tab in the running
 * game. Each test equips the player, spawns target mobs and performs real melee hits, item uses or
 * ticks. It then reads effects, health, messages and the cooldown deadlines kept in the player's
 * persisted NBT. `reset` clears the player's effects, gear and cooldowns before each test, and
 * `clean` discards the mobs recorded in `spawned`.
 */
package com.prilefen.zianmobs;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.food.Foods;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.TooltipFlag;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static net.minecraft.world.effect.MobEffects.*;

class GearTest extends GameTest {
    /**
     * Per test instance, so `clean` discards only the mobs this test created through `mob` or the
     * egg test.
     */
    final List<LivingEntity> spawned = new ArrayList<>();

    /**
     * Looks the id up in `Gear.ITEMS`, then `CompanionContent.EXTRAS`, then `ARMOR`. An id found
     * in none of them makes `ARMOR.get` return null, and the final `get()` then throws.
     */
    static ItemStack item(String id) { return Gear.ITEMS.getOrDefault(id, CompanionContent.EXTRAS.getOrDefault(id, CompanionContent.ARMOR.get(id))).get().getDefaultInstance(); }
    static void hold(ItemStack main, ItemStack off) { game.player.setItemSlot(EquipmentSlot.MAINHAND, main); game.player.setItemSlot(EquipmentSlot.OFFHAND, off); }
    static CompoundTag persisted() { return game.player.getPersistentData().getCompound("PlayerPersisted"); }
    /**
     * Cooldowns are stored as absolute millisecond deadlines under `ZianMobsCooldown_<key>`, so
     * the difference from now is the remaining wait; for example, just after a heal, `healing`
     * gives slightly under 30 000. An absent key reads 0 and gives a negative value.
     */
    static long waits(String key) { return persisted().getLong("ZianMobsCooldown_" + key) - System.currentTimeMillis(); }

    <T extends Mob> T mob(EntityType<T> type, double dz, float health) {
        // Places the mob `dz` blocks along z from the player at height 64; a positive `dz` is in
        // front of the player, who faces yaw 0 after `reset`.
        T e = type.create(game.player.level()); e.moveTo(game.player.getX(), 64, game.player.getZ() + dz, 0, 0);
        // The base maximum health is raised first, because `setHealth` clamps to the current
        // maximum.
        e.getAttribute(Attributes.MAX_HEALTH).setBaseValue(health); e.setHealth(health);
        game.player.level().addFreshEntity(e); spawned.add(e); return e;
    }

    /** A melee hit as the game makes it; a critical one is struck while falling. */
    static void hit(LivingEntity target, boolean crit) {
        // The game counts a melee hit as critical only while falling and off the ground.
        // `invulnerableTime` is cleared so back-to-back hits are not ignored.
        var p = game.player; p.fallDistance = crit ? 1 : 0; p.setOnGround(!crit); target.invulnerableTime = 0;
        p.attack(target); p.fallDistance = 0; p.setOnGround(true);
    }

    @BeforeEach void reset() {
        // Removing `PlayerPersisted` wipes every stored cooldown, so each test starts with none
        // pending.
        var p = game.player; p.stopUsingItem(); p.removeAllEffects(); p.setHealth(p.getMaxHealth()); p.getPersistentData().remove("PlayerPersisted");
        hold(ItemStack.EMPTY, ItemStack.EMPTY); for (var s : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET)) p.setItemSlot(s, ItemStack.EMPTY);
        p.setYRot(0); p.setYHeadRot(0); p.setXRot(0); p.invulnerableTime = 0;
    }
    @AfterEach void clean() { spawned.forEach(LivingEntity::discard); }

    @Test void catalogHitsApplyTheirPackEffect() {
        var cow = mob(EntityType.COW, 2, 500);
        Map<String, Holder<MobEffect>> packs = Map.of("carnivoret_weapon_set_sword", POISON, "ruby_vol_1_sword", GearAbilities.BLEEDING,
                "dark_queen_sword", WITHER, "purpleworld_axe", WEAKNESS);
        for (var e : packs.entrySet()) {
            cow.removeAllEffects(); hold(item(e.getKey()), ItemStack.EMPTY); hit(cow, false);
            // Each pack weapon leaves exactly one effect, lasting 40 ticks.
            assertEquals(40, cow.getEffect(e.getValue()).getDuration(), e.getKey()); assertEquals(1, cow.getActiveEffects().size());
        }
        // Scythe, master sword and a vanilla stick apply no effect on a normal hit.
        for (var plain : List.of(item("carnivoret_weapon_set_scythe"), item("toffy_master_sword"), new ItemStack(Items.STICK))) {
            cow.removeAllEffects(); hold(plain, ItemStack.EMPTY); hit(cow, false);
            assertTrue(cow.getActiveEffects().isEmpty(), plain.toString());
        }
    }

    @Test void criticalHealingWaitsThirtySecondsSharedAcrossWeapons() {
        var p = game.player; var cow = mob(EntityType.COW, 2, 500);
        hold(item("carnivoret_weapon_set_scythe"), ItemStack.EMPTY); p.setHealth(5);
        // A normal hit heals nothing; only the critical hit below does.
        hit(cow, false);
        assertEquals(5, p.getHealth(), 0.01);
        hit(cow, true);
        // The scythe's critical hit heals 2 health (5 to 7) and grants 100 ticks of Regeneration.
        assertEquals(7, p.getHealth(), 0.01); assertEquals(100, p.getEffect(REGENERATION).getDuration());
        assertTrue(waits("healing") > 29_000 && waits("healing") <= 30_000);
        // Switching weapons during the 30 s wait gives nothing, so the `healing` cooldown is
        // shared.
        hold(item("toffy_master_sword"), ItemStack.EMPTY); p.removeAllEffects(); hit(cow, true);
        assertEquals(7, p.getHealth(), 0.01); assertFalse(p.hasEffect(REGENERATION));
        persisted().remove("ZianMobsCooldown_healing"); hit(cow, true);
        // Once the key is cleared, the master sword's critical hit heals 4 (7 to 11) and grants
        // 200 ticks.
        assertEquals(11, p.getHealth(), 0.01); assertEquals(200, p.getEffect(REGENERATION).getDuration());
        persisted().remove("ZianMobsCooldown_healing"); hold(item("ruby_vol_1_sword"), ItemStack.EMPTY); hit(cow, true);
        // The ruby sword has no healing: no health gained and no cooldown stored.
        assertEquals(11, p.getHealth(), 0.01); assertFalse(persisted().contains("ZianMobsCooldown_healing"));
    }

    @Test void hylianShieldBlockGrantsResistanceAndRegenerationOnceInThirtySeconds() {
        var p = game.player; var front = mob(EntityType.ZOMBIE, 2, 20); var behind = mob(EntityType.ZOMBIE, -2, 20);
        hold(ItemStack.EMPTY, item("toffy_hylian_shield")); p.getOffhandItem().use(p.level(), p, InteractionHand.OFF_HAND);
        // A blow from behind the raised shield is not blocked, so health drops and no Resistance
        // is granted.
        behind.doHurtTarget(p);
        assertTrue(p.getHealth() < 20); assertFalse(p.hasEffect(DAMAGE_RESISTANCE));
        p.invulnerableTime = 0; p.setHealth(20); front.doHurtTarget(p);
        // A frontal blow is blocked fully and grants 200 ticks each of Resistance and
        // Regeneration.
        assertEquals(20, p.getHealth()); assertEquals(200, p.getEffect(DAMAGE_RESISTANCE).getDuration()); assertEquals(200, p.getEffect(REGENERATION).getDuration());
        // A second block inside the `shield` cooldown grants nothing.
        p.removeAllEffects(); p.invulnerableTime = 0; front.doHurtTarget(p);
        assertFalse(p.hasEffect(DAMAGE_RESISTANCE));
        persisted().remove("ZianMobsCooldown_shield"); p.stopUsingItem();
        hold(ItemStack.EMPTY, item("carnivoret_weapon_set_shield")); p.getOffhandItem().use(p.level(), p, InteractionHand.OFF_HAND); p.invulnerableTime = 0; front.doHurtTarget(p);
        // A different shield blocks the hit but grants no effects.
        assertEquals(20, p.getHealth()); assertFalse(p.hasEffect(DAMAGE_RESISTANCE));
    }

    @Test void titanPairAwakensOnCriticalOrKillThenCoolsDown() {
        var p = game.player; var cow = mob(EntityType.COW, 2, 500);
        hold(item("titan_double_sword"), item("toffy_hylian_shield")); hit(cow, true);
        // With a non-gauntlet off-hand, even a critical hit neither awakens the pair nor starts
        // its cooldown.
        assertFalse(TitanAbilities.awakened(p)); assertFalse(persisted().contains("ZianMobsCooldown_titan"));
        hold(item("titan_double_sword"), item("titan_gauntlet")); hit(cow, false);
        // The pair needs a critical hit; a normal one is not enough.
        assertFalse(TitanAbilities.awakened(p));
        hit(cow, true);
        // 600 ticks is 30 s, matching the message, with Regeneration amplifier 1 and Absorption
        // amplifier 3.
        assertTrue(TitanAbilities.awakened(p)); assertEquals(600, p.getEffect(GearAbilities.TITAN_AWAKENING).getDuration());
        assertEquals(1, p.getEffect(REGENERATION).getAmplifier()); assertEquals(3, p.getEffect(ABSORPTION).getAmplifier());
        assertEquals("✦ Concordia del Titán · Bendición de Notch y visión nocturna durante 30 s.", p.systemMessages.getLast().getString());
        assertTrue(waits("titan") > 59_000 && waits("titan") <= 60_000);
        // During the 60 s cooldown, another critical hit does not awaken the pair.
        p.removeAllEffects(); hit(cow, true);
        assertFalse(TitanAbilities.awakened(p));
        persisted().remove("ZianMobsCooldown_titan");
        // Full titan armour is worn before the next awakening, which is then triggered by a kill.
        for (var s : List.of("helmet", "chestplate", "leggings", "boots")) { var piece = item("titan_" + s); p.setItemSlot(piece.getEquipmentSlot(), piece); }
        var victim = mob(EntityType.COW, 2, 1); hit(victim, false);
        // A kill with a normal hit awakens the pair, and with the armour the awakening lasts 900
        // ticks (45 s) with a 45 s cooldown.
        assertFalse(victim.isAlive()); assertEquals(900, p.getEffect(GearAbilities.TITAN_AWAKENING).getDuration());
        assertTrue(waits("titan") > 44_000 && waits("titan") <= 45_000);
        assertTrue(p.systemMessages.getLast().getString().endsWith("durante 45 s."));
    }

    @Test void offhandWingKeepsOnlyItsOwnNightVision() {
        var p = game.player; var wing = item(WingsTotem.ID);
        hold(ItemStack.EMPTY, wing); game.tick(1);
        // The wing's own Night Vision is ambient and longer than 200 ticks.
        var own = p.getEffect(NIGHT_VISION); assertTrue(own.isAmbient() && own.getDuration() > 200);
        game.tick(40);
        // After 40 ticks it is still above 200, so it keeps being renewed while held off-hand.
        assertTrue(p.getEffect(NIGHT_VISION).getDuration() > 200);
        hold(wing, ItemStack.EMPTY); game.tick(1);
        // Moving the wing to the main hand removes its Night Vision.
        assertFalse(p.hasEffect(NIGHT_VISION));
        p.addEffect(new MobEffectInstance(NIGHT_VISION, 2000)); hold(ItemStack.EMPTY, wing); game.tick(1); hold(ItemStack.EMPTY, ItemStack.EMPTY); game.tick(1);
        // A separately added 2000-tick effect survives holding and then dropping the wing, only
        // ticking down by 2, so the wing leaves a foreign effect alone.
        assertEquals(1998, p.getEffect(NIGHT_VISION).getDuration());
    }

    @Test void tooltipNamesAreBoldAndStacksWithoutLoreGetAFlavourLine() {
        // The name line comes in the rarity's colour (white for a common egg), which is kept.
        var egg = tooltip(new ItemStack(SpawnEggs.EGGS.getFirst().get()));
        Style name = egg.getFirst().getStyle();
        assertTrue(name.isBold() && !name.isItalic()); assertEquals(TextColor.fromLegacyFormat(ChatFormatting.WHITE), name.getColor());
        assertEquals("Una criatura aguarda al otro lado del sello.", egg.get(1).getString());
        var sword = tooltip(item("ruby_vol_1_sword"));
        // The ruby sword's name is bold, and its first sibling carries red colour.
        assertTrue(sword.getFirst().getStyle().isBold()); assertEquals(TextColor.fromLegacyFormat(ChatFormatting.RED), sword.getFirst().getSiblings().getFirst().getStyle().getColor());
        assertEquals("✧ Pacto Carmesí", sword.get(1).getString());
        var named = item("ruby_vol_1_sword"); named.set(DataComponents.CUSTOM_NAME, Component.literal("Mía"));
        // A stack with a custom name does not get the bold styling.
        assertFalse(tooltip(named).getFirst().getStyle().isBold());
        // A vanilla stick gets only its name line, with no flavour text added.
        assertEquals(1, tooltip(new ItemStack(Items.STICK)).size());
    }

    static List<Component> tooltip(ItemStack stack) { return stack.getTooltipLines(Item.TooltipContext.EMPTY, game.minecraft.player, TooltipFlag.NORMAL); }

    @Test void staffFiresOnceEveryThirtySecondsAndWearsOnePoint() {
        var p = game.player; var target = mob(EntityType.ZOMBIE, 5, 40);
        hold(item("carnivoret_weapon_set_staff"), ItemStack.EMPTY); var staff = p.getMainHandItem();
        staff.use(p.level(), p, InteractionHand.MAIN_HAND);
        // One staff use deals 10 damage (40 to 30), applies Poison and costs 1 durability.
        assertEquals(30, target.getHealth(), 0.01); assertTrue(target.hasEffect(POISON)); assertEquals(1, staff.getDamageValue());
        // Every staff item receives the same 600-tick cooldown.
        for (var s : Gear.CATALOG) if (s.id().endsWith("_staff")) assertEquals(600, p.getCooldowns().getRemainingTicks(Gear.ITEMS.get(s.id()).get()));
        // A second use during the cooldown only shows the recharge message: no damage and no wear.
        target.invulnerableTime = 0; staff.use(p.level(), p, InteractionHand.MAIN_HAND);
        assertEquals("El báculo aún se está recargando.", p.actionBarMessages.getLast().getString());
        assertEquals(30, target.getHealth(), 0.01); assertEquals(1, staff.getDamageValue());
        persisted().remove("ZianMobsCooldown_staff"); target.removeAllEffects(); target.invulnerableTime = 0;
        hold(item("ruby_vol_1_staff"), ItemStack.EMPTY); p.getMainHandItem().use(p.level(), p, InteractionHand.MAIN_HAND);
        game.tick(6);
        // After clearing the key, the ruby staff's hit arrives within 6 ticks, dealing about 10
        // and applying Wither for about 40 ticks plus Bleeding.
        assertEquals(20, target.getHealth(), 0.5); assertEquals(40, target.getEffect(WITHER).getDuration(), 6); assertTrue(target.hasEffect(GearAbilities.BLEEDING));
    }

    @Test void enhancedBowDrawsFullyInSixteenTicksAndAddsTwoDamage() {
        var p = game.player; var cow = mob(EntityType.COW, 4, 500);
        hold(item("carnivoret_weapon_set_bow"), new ItemStack(Items.ARROW, 3));
        for (int draw : List.of(15, 16)) {
            p.getMainHandItem().use(p.level(), p, InteractionHand.MAIN_HAND); game.tick(draw); p.releaseUsingItem();
            // Picks the arrow this player fired on the current tick, among arrows within 3 blocks.
            var arrow = p.level().getEntitiesOfClass(Arrow.class, p.getBoundingBox().inflate(3), a -> a.getOwner() == p && a.tickCount == 0).getFirst();
            // Both draws give base damage 4.0, but only the 16-tick draw fires a critical arrow.
            assertEquals(4.0, arrow.getBaseDamage()); assertEquals(draw == 16, arrow.isCritArrow());
        }
        game.tick(3);
        // Three ticks later the cow has been hit and poisoned.
        assertTrue(cow.getHealth() < 500); assertTrue(cow.hasEffect(POISON));
    }

    @Test void rupeeIsAlwaysEdibleAndLengthensGoldenAppleEffects() {
        var p = game.player; hold(new ItemStack(Gear.ITEMS.get("toffy_rupee").get(), 2), ItemStack.EMPTY);
        // The player is not hungry, yet the rupee can still be eaten.
        assertFalse(p.getFoodData().needsFood());
        p.getMainHandItem().use(p.level(), p, InteractionHand.MAIN_HAND); game.tick(39);
        // Eating takes 40 ticks: at tick 39 both rupees remain, and on tick 40 one is consumed.
        assertEquals(2, p.getMainHandItem().getCount());
        game.tick(1);
        assertEquals(1, p.getMainHandItem().getCount());
        for (FoodProperties.PossibleEffect e : Foods.ENCHANTED_GOLDEN_APPLE.effects()) {
            var got = p.getEffect(e.effect().getEffect());
            // Each enchanted-golden-apple effect is granted at the same amplifier and 1.3 times
            // the duration, rounded; for example, a 400-tick effect lasts 520.
            assertEquals(Math.round(e.effect().getDuration() * 1.3f), got.getDuration()); assertEquals(e.effect().getAmplifier(), got.getAmplifier());
        }
    }

    @Test void spawnEggsSpawnTheirMobs() {
        // Expected starting health per mob id, one entry for each of the six eggs.
        var health = Map.of("snowbone", 20f, "combat_npc", 40f, "cursed_one_forest", 25f, "cursed_one_ice", 25f, "cursed_one_crystal", 25f, "oni_brute", 50f);
        assertEquals(6, SpawnEggs.EGGS.size());
        for (var egg : SpawnEggs.EGGS) {
            var stack = new ItemStack(egg.get());
            var type = ((SpawnEggItem) egg.get()).getType(stack);
            // Spawns each mob 6 blocks along z and one block below the player's position.
            var mob = (LivingEntity) type.spawn(game.server.overworld(), stack, game.player, BlockPos.containing(game.player.position()).offset(0, -1, 6), MobSpawnType.SPAWN_EGG, true, false);
            spawned.add(mob);
            String id = EntityType.getKey(type).getPath();
            // Each egg's registry path is its mob's id plus `_spawn_egg`.
            assertEquals(egg.getId().getPath(), id + "_spawn_egg"); assertTrue(mob.isAlive()); assertEquals(health.get(id), mob.getHealth());
        }
    }

    @Test void creativeTabListsGearEggsArmourExtrasAndMaterials() {
        var tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.fromNamespaceAndPath("zianmobs", "equipment"));
        // Contents are built with permissions enabled and a null lookup provider before they are
        // read.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(true, null));
        var shown = tab.getDisplayItems().stream().map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).getPath()).toList();
        var expected = new ArrayList<String>(Gear.ITEMS.keySet());
        SpawnEggs.EGGS.forEach(e -> expected.add(e.getId().getPath()));
        expected.addAll(CompanionContent.ARMOR.keySet()); expected.addAll(CompanionContent.EXTRAS.keySet()); expected.addAll(CompanionUpgrades.ITEMS.keySet());
        // The order must match: gear, eggs, armour, extras, upgrade materials, for 72 items in
        // total.
        assertEquals(expected, shown); assertEquals(46 + 6 + 4 + 2 + 14, shown.size());
        assertTrue(tab.getIconItem().is(Gear.ITEMS.get("carnivoret_weapon_set_sword").get()));
    }
}
