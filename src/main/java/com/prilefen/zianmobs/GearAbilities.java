/*
 * Turns hits and shield blocks made with this mod's items into status effects, heals and buffs,
 * and registers the two mob effects those abilities use. The critical-hit listener stores, per
 * player, the target, the crit flag and the game tick in a weak map. The damage listener finds the
 * weapon stack, consumes that record for melee hits, and passes the item path from id to hit,
 * which applies pack-based on-hit effects and a crit heal limited by a cooldown. Cooldowns are
 * wall-clock deadlines kept in the player's persistent data, one per ability key. register must
 * receive the mod bus so the effect register is attached before registries are built.
 */
package com.prilefen.zianmobs;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent;
import net.neoforged.neoforge.event.entity.player.CriticalHitEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class GearAbilities {

    /**
     * Effects declared here exist only after register attaches this deferred register to the mod
     * bus.
     */
    private static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(Registries.MOB_EFFECT, "zianmobs");

    /**
     * Bleeding deals 1 magic damage whenever the remaining duration is a multiple of 20 ticks, so
     * roughly once per second whatever the amplifier.
     */
    public static final DeferredHolder<MobEffect, MobEffect> BLEEDING = EFFECTS.register("bleeding",
            () -> new MobEffect(MobEffectCategory.HARMFUL, 0xAA2030) {
                @Override public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
                    return duration % 20 == 0;
                }
                @Override public boolean applyEffectTick(LivingEntity target, int amplifier) {
                    target.hurt(target.damageSources().magic(), 1.0F);
                    // Returning true keeps the effect active after each damage tick.
                    return true;
                }
            });

    /**
     * Defines no tick behavior of its own; only its category and color are set here.
     */
    public static final DeferredHolder<MobEffect, MobEffect> TITAN_AWAKENING = EFFECTS.register(
            "titan_awakening", () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0xBF6FFF) {
    });

    /**
     * Snapshot of a CriticalHitEvent, matched later against damage dealt in the same game tick to
     * the same target.
     */
    private record Crit(UUID target, boolean critical, long tick) {}
    /**
     * Weak keys keep the map from holding on to player objects. It stores at most one pending
     * record per player, so a newer event replaces an older one.
     */
    private static final Map<Player, Crit> CRITS = new WeakHashMap<>();

    public static void register(IEventBus bus) {
        EFFECTS.register(bus);
        // LOWEST priority means the recorded crit flag already includes changes from listeners at
        // higher priorities.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, GearAbilities::critical);
        NeoForge.EVENT_BUS.addListener(GearAbilities::damage);
        // The shield listener also runs last, so it sees cancellation or block changes made by
        // other listeners.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, GearAbilities::shield);
    }

    private static void critical(CriticalHitEvent e) {
        // Records only on the server, where the damage listener reads them.
        if (!e.getEntity().level().isClientSide()) {
            CRITS.put(e.getEntity(), new Crit(e.getTarget().getUUID(), e.isCriticalHit(), e.getEntity().level().getGameTime()));
        }
    }

    /**
     * Returns the registry path for items in the zianmobs namespace and an empty string for any
     * other item, which hit treats as "no ability".
     */
    static String id(ItemStack stack) {
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return key.getNamespace().equals("zianmobs") ? key.getPath() : "";
    }

    /**
     * Cooldown gate: returns true and sets a new deadline only when the stored one has passed;
     * otherwise it returns false and changes nothing. A missing tag reads as 0, so the first use
     * of a key succeeds.
     */
    static boolean acquire(Player p, String key, int seconds) {
        CompoundTag saved = p.getPersistentData();
        if (!saved.contains("PlayerPersisted")) saved.put("PlayerPersisted", new CompoundTag());
        CompoundTag root = saved.getCompound("PlayerPersisted");
        String tag = "ZianMobsCooldown_" + key;
        long now = System.currentTimeMillis();
        // One-time step for the shield key: any stored deadline is pulled back by 60 s, never
        // below 0, and a flag stops it from repeating. For example, a deadline 90 s away becomes
        // 30 s away.
        if (key.equals("shield") && !root.getBoolean("ZianMobsShield30")) {
            if (root.contains(tag)) root.putLong(tag, Math.max(0, root.getLong(tag) - 60_000L));
            root.putBoolean("ZianMobsShield30", true);
        }
        if (root.getLong(tag) > now) return false;
        // Multiplying by 1000L in long arithmetic keeps large second counts from overflowing int.
        root.putLong(tag, now + seconds * 1000L);
        return true;
    }

    /**
     * Runs after damage is applied and skips zero damage, the client, and sources with no living
     * attacker. Arrows supply their weapon and their own crit flag, and NpcProjectile supplies its
     * weapon. Direct player or mob melee uses the main-hand item. Any other direct entity returns
     * early.
     */
    private static void damage(LivingDamageEvent.Post e) {
        if (e.getNewDamage() <= 0 || e.getEntity().level().isClientSide()
                || !(e.getSource().getEntity() instanceof LivingEntity owner)) return;
        Entity direct = e.getSource().getDirectEntity();
        ItemStack stack;
        boolean crit = false;
        if (direct instanceof AbstractArrow arrow) {
            stack = arrow.getWeaponItem();
            crit = arrow.isCritArrow();
        } else if (direct instanceof NpcProjectile projectile) {
            stack = projectile.weapon();
        } else if (direct == owner && (e.getSource().is(DamageTypes.PLAYER_ATTACK) || e.getSource().is(DamageTypes.MOB_ATTACK))) {
            stack = owner.getMainHandItem();
            if (owner instanceof Player p) {
                // remove consumes the record so it cannot apply to a later hit. It counts as a
                // crit only if it was recorded in this same tick against this target and was
                // critical. For example, a crit recorded at tick 1000 on mob A matches damage to A
                // at tick 1000, but not damage at tick 1001 or damage to mob B.
                Crit c = CRITS.remove(p);
                crit = c != null && c.tick == p.level().getGameTime() && c.target.equals(e.getEntity().getUUID()) && c.critical;
            }
        } else return;
        // A null or empty weapon stack ends processing here.
        if (stack == null || stack.isEmpty()) return;
        hit(owner, e.getEntity(), id(stack), crit);
    }

    /**
     * TitanAbilities.critical runs for every non-empty id, before the catalog lookup. Pack effects
     * then last 40 ticks (2 s) at amplifier 0, with the owner credited as source, and Carnivoret
     * scythes skip the poison.
     */
    static void hit(LivingEntity owner, LivingEntity target, String id, boolean critical) {
        if (id.isEmpty()) return;
        TitanAbilities.critical(owner, target, id, critical);
        Gear.Spec spec = Gear.CATALOG.stream().filter(s -> s.id().equals(id)).findFirst().orElse(null);
        if (spec == null) return;
        if (spec.pack().equals("Carnivoret") && !id.endsWith("_scythe"))
            target.addEffect(new MobEffectInstance(MobEffects.POISON, 40, 0), owner);
        if (spec.pack().equals("Ruby"))
            target.addEffect(new MobEffectInstance(BLEEDING, 40, 0), owner);
        if (spec.pack().equals("Dark Queen"))
            target.addEffect(new MobEffectInstance(MobEffects.WITHER, 40, 0), owner);
        if (spec.pack().equals("Purple World"))
            target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 40, 0), owner);
        // The cooldown check comes last in the && chain, so the shared 30 s "healing" cooldown is
        // spent only on a qualifying crit by a player. With 20 max health, the master sword heals
        // 4 and regenerates for 200 ticks; scythes and Valentines items heal 2 and regenerate for
        // 100 ticks.
        if (critical && owner instanceof Player p && (id.endsWith("_scythe") || spec.pack().equals("Valentines") || id.equals("toffy_master_sword")) && acquire(p, "healing", 30)) {
            boolean master = id.equals("toffy_master_sword");
            p.heal(p.getMaxHealth() * (master ? 0.2F : 0.1F));
            p.addEffect(new MobEffectInstance(MobEffects.REGENERATION, master ? 200 : 100, 0));
        }
    }

    private static void shield(LivingShieldBlockEvent e) {
        if (e.isCanceled() || !e.getBlocked() || e.getBlockedDamage() <= 0
                || !(e.getEntity() instanceof Player p) || p.level().isClientSide()
                || !id(p.getUseItem()).equals("toffy_hylian_shield")) return;
        if (acquire(p, "shield", 30)) {
            p.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 200, 0));
            p.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 200, 0));
        }
    }

    private GearAbilities() {}

    /**
     * Builds tooltip text from the id alone. The two exact ids are checked first and _scythe
     * before any prefix, so a valentines scythe gets the scythe text. The staff skill prefix
     * appears only in the prefix branches, and an id that matches no rule gets an empty string.
     */
    static String description(String id) {
        String skill = id.endsWith("_staff") ? (id.startsWith("carnivoret")
                ? "Eco del Warden: 10 de daño, alcance 24 bloques; "
                : id.startsWith("valentines") ? "Aliento de dragón: 10 de daño, radio 3 bloques; "
                : "Calavera del Wither: 10 de daño; ") + "clic derecho, espera 30 s. " : "";
        if (id.equals("toffy_hylian_shield"))
            return "Al bloquear: resistencia I y regeneración I durante 10 s; espera 30 s.";
        if (id.equals("toffy_master_sword"))
            return "Crítico: cura 20% de vida máxima y regeneración I 10 s; espera 30 s.";
        if (id.endsWith("_scythe"))
            return "14 de daño. Crítico: cura 10% y regeneración I 5 s; espera 30 s.";
        if (id.startsWith("valentines"))
            return skill + "Crítico: cura 10% y regeneración I 5 s; espera 30 s.";
        if (id.startsWith("carnivoret"))
            return skill + "Al dañar: veneno I durante 2 s.";
        if (id.startsWith("ruby"))
            return skill + "Al dañar: sangrado durante 2 s (1 de daño por segundo).";
        if (id.startsWith("dark_queen"))
            return skill + "Al dañar: Wither I durante 2 s.";
        if (id.startsWith("purpleworld"))
            return skill + "Al dañar: debilidad I durante 2 s.";
        return "";
    }
}
