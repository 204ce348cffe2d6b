/*
 * Keeps NPC arrows short-lived and stops NPC damage against protected entities. Arrows flagged
 * ZianMobsNpcArrow in persistent data enter a shared static list through track, either directly or
 * when they join a server level. A per-tick pass drops removed entries and discards arrows aged
 * 120 ticks or more, and server stop empties the list. canHurt is the protection rule for the
 * arrow impact listener and is also called by NpcProjectile. register must run for any of the
 * listeners to exist.
 */
package com.prilefen.zianmobs;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Combate, proyectiles y protección de identidad del NPC mutable. */
public final class NpcCombat {
    /**
     * Insertion order is age order, so the first element is always the oldest tracked arrow.
     */
    private static final List<Arrow> ARROWS = new ArrayList<>();

    private NpcCombat() {}

    /**
     * Protección de identidad: no se daña a uno mismo, a aliados, a jugadores en creativo o
     * espectador, ni a entidades del mismo run.
     */
    public static boolean canHurt(LivingEntity owner, LivingEntity target) {
        // Null, self, dead or allied targets are rejected first, so the later checks can assume a
        // distinct, live non-ally.
        if (target == null || target == owner || !target.isAlive() || owner.isAlliedTo(target)) {
            return false;
        }
        if (target instanceof Player player
                && (player.isCreative() || player.isSpectator())) {
            return false;
        }
        // An owner with no run value skips this check. Otherwise a target holding the same run
        // value is protected: owner and target both tagged with the same run give false.
        String run = owner.getPersistentData().getString("ZianMobsRun");
        return run.isEmpty() || !run.equals(target.getPersistentData().getString("ZianMobsRun"));
    }

    /**
     * The contains check keeps an arrow from being listed twice when it is both tracked directly
     * and seen joining a level.
     */
    static void track(Arrow arrow) {
        if (!ARROWS.contains(arrow)) {
            ARROWS.add(arrow);
        }
        // Past 512 entries the oldest arrow is discarded from the world as well as dropped, so the
        // list never holds more than 512.
        if (ARROWS.size() > 512) {
            ARROWS.removeFirst().discard();
        }
    }

    static void register() {
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, event ->
                ARROWS.removeIf(arrow -> {
                    if (arrow.isRemoved()) {
                        return true;
                    }
                    if (arrow.tickCount >= 120) {
                        // las flechas del NPC caducan a los 120 ticks
                        arrow.discard();
                        return true;
                    }
                    return false;
                }));
        NeoForge.EVENT_BUS.addListener(ServerStoppedEvent.class, event ->
                ARROWS.clear());
        NeoForge.EVENT_BUS.addListener(EntityJoinLevelEvent.class, event -> {
            // Client-side joins are skipped so that only server entities are tracked. Flagged
            // arrows loaded back from saved chunks join again and are re-tracked here.
            if (event.getLevel().isClientSide()
                    || !(event.getEntity() instanceof Arrow arrow)) {
                return;
            }
            if (arrow.getPersistentData().getBoolean("ZianMobsNpcArrow")) {
                track(arrow);
            }
        });
        // Las flechas del NPC no dañan a quien canHurt protege.
        NeoForge.EVENT_BUS.addListener(ProjectileImpactEvent.class, event -> {
            Projectile projectile = event.getProjectile();
            if (!(projectile instanceof Arrow arrow)
                    || !arrow.getPersistentData().getBoolean("ZianMobsNpcArrow")
                    || !(arrow.getOwner() instanceof LivingEntity owner)) {
                return;
            }
            HitResult result = event.getRayTraceResult();
            // Only hits on living entities are filtered; block hits and non-living targets proceed
            // normally. Cancelling the event stops the impact.
            if (result instanceof EntityHitResult entityResult
                    && entityResult.getEntity() instanceof LivingEntity target
                    && !NpcCombat.canHurt(owner, target)) {
                event.setCanceled(true);
            }
        });
    }
}
