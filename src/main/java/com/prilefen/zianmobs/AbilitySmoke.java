/*
 * Runs each weapon ability against a live cow and throws IllegalStateException at the first failed
 * check. The cow has 200 health and no AI and stands three blocks from the player. First each
 * catalog item is put in the main hand to check its per-pack on-hit effect. Then come critical-hit
 * healing and its cooldown, persistent cooldowns in the player's "PlayerPersisted" tag,
 * shield-block events, staff casts, and arrows and projectiles that carry their weapon. All steps
 * share the player, the cow and that tag, so each step clears the cooldown keys and effects it
 * relies on first. The finally block puts back the held item, health and persistent data taken at
 * the start, then discards the cow and any NpcProjectile the player owns within 32 blocks.
 */
package com.prilefen.zianmobs;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent;
import net.neoforged.neoforge.event.entity.player.CriticalHitEvent;

final class AbilitySmoke {
    /**
     * Throws on the first false condition, so later steps never run on a broken state; the finally
     * block in run still restores the player.
     */
    private static void check(boolean ok, String message) { if (!ok) throw new IllegalStateException(message); }

    static void run(ServerPlayer player) {
        var main = player.getMainHandItem();
        float health = player.getHealth();
        // A copy, not the live tag, so the finally block can drop the changed "PlayerPersisted"
        // entry and merge back what existed before the run.
        CompoundTag persistent = player.getPersistentData().copy();
        Cow cow = EntityType.COW.create(player.serverLevel());
        // Max health is raised before setHealth because health is clamped to the maximum; the
        // large pool keeps the cow alive through the many hits below.
        cow.getAttribute(Attributes.MAX_HEALTH).setBaseValue(200.0);
        cow.setHealth(200.0F);
        cow.moveTo(player.getX(), player.getY(), player.getZ() + 3.0, 0f, 0f);
        // Without AI the cow stays where it was placed and does not wander away between hits.
        cow.setNoAi(true);
        player.serverLevel().addFreshEntity(cow);
        try {
            for (var spec : Gear.CATALOG) {
                player.setItemSlot(EquipmentSlot.MAINHAND, Gear.ITEMS.get(spec.id()).get().getDefaultInstance());
                // Resetting invulnerableTime before each hurt call lets back-to-back hits register
                // instead of falling inside the previous hit's invulnerability window.
                cow.invulnerableTime = 0;
                // Clearing all four checked effects means any effect present after this hit came
                // from the item now held.
                for (var effect : List.of(MobEffects.POISON, MobEffects.WITHER, MobEffects.WEAKNESS, GearAbilities.BLEEDING)) cow.removeEffect(effect);
                cow.hurt(player.damageSources().playerAttack(player), 1);
                // Maps the pack to the effect one hit must apply, with a 40-tick duration;
                // Carnivoret scythes and other packs expect none. Example: a "Ruby" item must
                // leave BLEEDING lasting 40 ticks.
                var expected = switch (spec.pack()) {
                    case "Carnivoret" -> spec.id().endsWith("_scythe") ? null : MobEffects.POISON;
                    case "Ruby" -> GearAbilities.BLEEDING;
                    case "Dark Queen" -> MobEffects.WITHER;
                    case "Purple World" -> MobEffects.WEAKNESS;
                    default -> null;
                };
                if (expected != null) check(cow.hasEffect(expected) && cow.getEffect(expected).getDuration() == 40, "Collection proc missing: " + spec.id());
                // Scythes are checked apart: no poison despite the Carnivoret pack, and a default
                // Tuning damage of 14.
                if (spec.id().endsWith("_scythe")) {
                    check(!cow.hasEffect(MobEffects.POISON)
                            && Tuning.defaults(player.getMainHandItem().getItem()).damage() == 14, "Scythe damage/exclusion");
                }
                // No lore line may contain "netherita", in any letter case.
                check(player.getMainHandItem().get(DataComponents.LORE).lines().stream()
                        .noneMatch(c -> c.getString().toLowerCase(java.util.Locale.ROOT).contains("netherita")), "Technical lore remains");
            }

            // Critical hits heal by a share of max health and respect the healing cooldown.
            for (String id : List.of("carnivoret_weapon_set_scythe", "valentines_animated_weapon_and_tool_set_v1_sword",
                    "toffy_master_sword")) {
                // Clears the healing cooldown so each weapon's first critical hit can heal.
                player.getPersistentData().getCompound("PlayerPersisted").remove("ZianMobsCooldown_healing");
                // Starting at 5 health makes the expected value easy to check: with 20 max health,
                // a normal weapon must leave 5 + 2 = 7 and the master sword 5 + 4 = 9.
                player.setHealth(5);
                player.removeEffect(MobEffects.REGENERATION);
                player.setItemSlot(EquipmentSlot.MAINHAND, Gear.ITEMS.get(id).get().getDefaultInstance());
                cow.invulnerableTime = 0;
                // Healing is expected only after both the critical event is posted and the hurt
                // call lands.
                var critical = new CriticalHitEvent(player, cow, 1.5F, true);
                NeoForge.EVENT_BUS.post(critical);
                cow.hurt(player.damageSources().playerAttack(player), 1);
                boolean master = id.equals("toffy_master_sword");
                check(Math.abs(player.getHealth() - (5 + player.getMaxHealth() * (master ? .2F : .1F))) < .01,
                        "Critical healing " + id);
                // Regeneration must last 200 ticks for the master sword and 100 for the other two
                // weapons.
                check(player.getEffect(MobEffects.REGENERATION).getDuration() == (master ? 200 : 100), "Regen duration");
                float after = player.getHealth();
                cow.invulnerableTime = 0;
                // An immediate second critical hit must leave health unchanged, because the
                // cooldown set by the first heal is still running.
                critical = new CriticalHitEvent(player, cow, 1.5F, true);
                NeoForge.EVENT_BUS.post(critical);
                cow.hurt(player.damageSources().playerAttack(player), 1);
                check(player.getHealth() == after, "Healing cooldown bypass");
            }

            // A critical hit on an invulnerable target must not heal.
            player.getPersistentData().getCompound("PlayerPersisted").remove("ZianMobsCooldown_healing");
            player.setHealth(5);
            cow.invulnerableTime = 0;
            // The cow is made invulnerable after invulnerableTime is reset, so the hit is refused
            // by the invulnerable flag, and any heal would come without a hit landing.
            cow.setInvulnerable(true);
            var invulnerable = new CriticalHitEvent(player, cow, 1.5F, true);
            NeoForge.EVENT_BUS.post(invulnerable);
            cow.hurt(player.damageSources().playerAttack(player), 1);
            check(player.getHealth() == 5, "Invulnerable target triggered healing");
            // Cleared again so the later arrow and projectile hits can land.
            cow.setInvulnerable(false);

            CompoundTag collectionSaveData = player.getPersistentData().getCompound("PlayerPersisted");
            // A shield deadline 45 seconds ahead, with the "ZianMobsShield30" key removed, must
            // still let acquire succeed with a 30-second wait.
            collectionSaveData.putLong("ZianMobsCooldown_shield", System.currentTimeMillis() + 45_000L);
            collectionSaveData.remove("ZianMobsShield30");
            check(GearAbilities.acquire(player, "shield", 30), "Old shield wait was not migrated to 30 seconds");
            // Removed so the shield-block checks below start with no cooldown.
            collectionSaveData.remove("ZianMobsCooldown_shield");

            // Projectiles carry the launching item, so collection effects still work if the player changes item.
            ItemStack bow = Gear.ITEMS.get("ruby_vol_1_bow").get().getDefaultInstance();
            // The bow is passed to the arrow as its firing item and the hand then switches to a
            // stick, so BLEEDING on the cow can only come from the item the arrow carries.
            Arrow arrow = new Arrow(player.level(), player, new ItemStack(net.minecraft.world.item.Items.ARROW), bow);
            cow.removeEffect(GearAbilities.BLEEDING);
            player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(net.minecraft.world.item.Items.STICK));
            cow.invulnerableTime = 0;
            cow.hurt(player.damageSources().arrow(arrow, player), 1);
            check(cow.hasEffect(GearAbilities.BLEEDING), "Arrow lost original collection after weapon switch");
            arrow.discard();

            // Shield buffs come only from an accepted block, a canceled event does nothing, and cooldowns cannot be bypassed.
            player.setItemSlot(EquipmentSlot.MAINHAND, Gear.ITEMS.get("toffy_hylian_shield").get().getDefaultInstance());
            player.startUsingItem(InteractionHand.MAIN_HAND);
            player.removeEffect(MobEffects.REGENERATION);
            player.removeEffect(MobEffects.DAMAGE_RESISTANCE);
            // One container with 4 damage is reused for every block event below.
            DamageContainer container = new DamageContainer(player.damageSources().mobAttack(cow), 4);
            // The last argument marks whether the block happened; false must grant no buff.
            var block = new LivingShieldBlockEvent(player, container, false);
            NeoForge.EVENT_BUS.post(block);
            check(!player.hasEffect(MobEffects.DAMAGE_RESISTANCE), "Non-block triggered shield buff");
            block = new LivingShieldBlockEvent(player, container, true);
            block.setCanceled(true);
            NeoForge.EVENT_BUS.post(block);
            check(!player.hasEffect(MobEffects.DAMAGE_RESISTANCE), "Canceled block triggered buff");
            // Only an uncanceled, accepted block must grant both effects for 200 ticks.
            block = new LivingShieldBlockEvent(player, container, true);
            NeoForge.EVENT_BUS.post(block);
            check(player.getEffect(MobEffects.DAMAGE_RESISTANCE).getDuration() == 200
                    && player.getEffect(MobEffects.REGENERATION).getDuration() == 200, "Shield buffs missing");
            // Resistance is removed before reposting, so if it comes back the shield cooldown was
            // skipped.
            player.removeEffect(MobEffects.DAMAGE_RESISTANCE);
            NeoForge.EVENT_BUS.post(new LivingShieldBlockEvent(player, container, true));
            check(!player.hasEffect(MobEffects.DAMAGE_RESISTANCE), "Shield cooldown bypass");
            player.stopUsingItem();

            // acquire grants the "test" key once and then refuses while its 30-second wait runs.
            check(GearAbilities.acquire(player, "test", 30) && !GearAbilities.acquire(player, "test", 30),
                    "Persistent cooldown failed");
            // Dropping the stored tag and merging a copy back stands in for a save and reload. The
            // deadline must still hold.
            var saved = player.getPersistentData().copy();
            player.getPersistentData().remove("PlayerPersisted");
            player.getPersistentData().merge(saved);
            check(!GearAbilities.acquire(player, "test", 30), "Restored deadline lost");

            for (String id : List.of("ruby_vol_1_staff", "dark_queen_staff",
                    "valentines_animated_weapon_and_tool_set_v1_staff", "carnivoret_weapon_set_staff")) {
                // Clears the staff cooldown so each staff gets a fresh first cast.
                player.getPersistentData().getCompound("PlayerPersisted").remove("ZianMobsCooldown_staff");
                var staff = Gear.ITEMS.get(id).get();
                player.setItemSlot(EquipmentSlot.MAINHAND, staff.getDefaultInstance());
                // The first use must consume the action and an immediate second use must not.
                check(staff.use(player.level(), player, InteractionHand.MAIN_HAND).getResult().consumesAction(),
                        "Staff did not cast");
                check(!staff.use(player.level(), player, InteractionHand.MAIN_HAND).getResult().consumesAction(),
                        "Staff cooldown bypass");
            }

            // A projectile keeps its weapon across save and load, and its impact applies the collection effect.
            var projectile = new NpcProjectile(Mobs.PROJECTILE.get(), player, player.level(), "WITHER", 4);
            // A Ruby staff as the weapon means the impact should apply BLEEDING, the Ruby pack
            // effect, rather than anything tied to the projectile's own "WITHER" argument.
            projectile.setWeapon(Gear.ITEMS.get("ruby_vol_1_staff").get().getDefaultInstance());
            // Saving without an id and reading into a fresh entity reproduces a save and load of
            // the projectile.
            var projectileSave = projectile.saveWithoutId(new CompoundTag());
            NpcProjectile restored = Mobs.PROJECTILE.get().create(player.level());
            restored.readAdditionalSaveData(projectileSave);
            check(GearAbilities.id(restored.weapon()).equals("ruby_vol_1_staff"), "Projectile weapon lost on save");
            cow.invulnerableTime = 0;
            // The restored copy gets the player as owner before its impact is applied to the cow.
            restored.setOwner(player);
            restored.smokeImpact(cow.position(), cow);
            check(cow.hasEffect(GearAbilities.BLEEDING), "Staff collection proc missing");
        } finally {
            // Runs even after a failed check; dropping "PlayerPersisted" and merging the starting
            // copy removes every cooldown key the run added.
            player.stopUsingItem();
            player.removeEffect(MobEffects.DAMAGE_RESISTANCE);
            player.setItemSlot(EquipmentSlot.MAINHAND, main);
            player.setHealth(health);
            player.removeEffect(MobEffects.REGENERATION);
            player.getPersistentData().remove("PlayerPersisted");
            player.getPersistentData().merge(persistent);
            // Only projectiles owned by this player within 32 blocks are discarded, leaving
            // others' projectiles alone.
            for (var entity : player.serverLevel().getEntitiesOfClass(NpcProjectile.class,
                    player.getBoundingBox().inflate(32))) if (entity.getOwner() == player) entity.discard();
            cow.discard();
        }
    }
}
