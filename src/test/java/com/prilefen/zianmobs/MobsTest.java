/*
 * Spawns the mod's mobs next to plain cows and zombies in the shared game world, then advances
 * server ticks and checks when damage, projectiles and removals happen. The helper mob places each
 * entity at y 64, can override its health, and records it in spawned so clean can discard it after
 * the test. clean also discards every other non-player entity near x 20. Assertions are pinned to
 * exact tick counts, so they follow each attack's wind-up and cooldown: for example, the forest
 * cursed one's hit lands on tick 12 and its next swing is accepted on tick 25.
 */
package com.prilefen.zianmobs;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MobsTest extends GameTest {
    /**
     * Every entity made through mob; clean discards all of them after each test.
     */
    final List<Entity> spawned = new ArrayList<>();

    <T extends Mob> T mob(EntityType<T> type, double x, double z, float health) {
        // The entity is created on the player's level and placed at y 64 with yaw and pitch 0
        // before it is added.
        T e = type.create(game.player.level()); e.moveTo(x, 64, z, 0, 0);
        // A health of 0 or less keeps the type's default. A positive value sets both the
        // max-health base and the current health, so a cow given 10 can be checked for an exact
        // loss such as 10 to 7.
        if (health > 0) { e.getAttribute(Attributes.MAX_HEALTH).setBaseValue(health); e.setHealth(health); }
        // The entity is added to the world before it is recorded, and the typed instance is
        // returned so tests can call the mod's own methods on it.
        game.player.level().addFreshEntity(e); spawned.add(e); return e;
    }
    <T extends Entity> List<T> around(Class<T> type, double x, double z) { return game.player.level().getEntitiesOfClass(type, new AABB(x - 16, 60, z - 16, x + 16, 80, z + 16)); }

    /**
     * Discards the recorded entities, then anything else in the 32 by 20 by 32 box around (20, 0)
     * except the player, so arrows, frost balls and drops from one test cannot reach the next.
     */
    @AfterEach void clean() { spawned.forEach(Entity::discard); around(Entity.class, 20, 0).forEach(e -> { if (e != game.player) e.discard(); }); }

    @Test void cursedOneStrikesAfterItsWindupAndCoolsDownFromTheSwing() {
        var cursed = mob(Mobs.FOREST.get(), 20, 0, 0); var cow = mob(EntityType.COW, 20, 2, 10);
        // The first call starts a wind-up and returns true. A second call while that wind-up runs
        // is refused, so only one strike is queued.
        assertTrue(cursed.doHurtTarget(cow)); assertFalse(cursed.doHurtTarget(cow));
        game.tick(11);
        // The strike is not applied during the first 11 ticks of the wind-up.
        assertEquals(10, cow.getHealth());
        game.tick(1);
        // On tick 12 the queued strike lands and the cow drops from 10 to 7.
        assertEquals(7, cow.getHealth(), 0.01);
        game.tick(12);
        // Twenty-four ticks after the swing a new attack is still refused. It is accepted one tick
        // later, so the cooldown is counted from the first call.
        assertFalse(cursed.doHurtTarget(cow));
        game.tick(1);
        assertTrue(cursed.doHurtTarget(cow));
        // This cow sits 4 blocks along x and 4 along z from the ice variant, about 5.7 blocks
        // away.
        var far = mob(EntityType.COW, 24, 0, 10); var again = mob(Mobs.ICE.get(), 20, 4, 0);
        assertEquals("cursed_one_ice", again.asset()); again.doHurtTarget(far); game.tick(12);
        // The wind-up runs its full 12 ticks, yet the out-of-reach cow keeps its 10 health.
        assertEquals(10, far.getHealth());
    }

    @Test void oniBruteUsesASkillOnATargetInItsRoarRadius() {
        // Puts the player near the first oni, at z 3 with the oni at z 10, so the player can feel
        // the roar's slowness.
        game.command("tp 20 64 3");
        var oni = mob(Mobs.ONI.get(), 20, 10, 0); var cow = mob(EntityType.COW, 20, 12, 200);
        // A control pair at x -20 whose cow is 20 blocks from its oni.
        var idle = mob(Mobs.ONI.get(), -20, 10, 0); var distant = mob(EntityType.COW, -20, 30, 200);
        oni.setTarget(cow); idle.setTarget(distant);
        game.tick(60);
        // Accepts either skill: the cow lost at least 10 health, or the oni gained speed while the
        // player got slowness at amplifier 1.
        assertTrue(cow.getHealth() <= 190 || oni.hasEffect(MobEffects.MOVEMENT_SPEED) && game.player.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier() == 1);
        // A target 20 blocks away takes no damage and gives its oni no speed.
        assertEquals(200, distant.getHealth()); assertFalse(idle.hasEffect(MobEffects.MOVEMENT_SPEED));
        // Restores the player's effects, health and position for the tests that follow.
        game.player.removeAllEffects(); game.player.setHealth(20); game.command("tp 0.5 64 0.5");
    }

    @Test void oniBruteCorpseStaysThreeSeconds() {
        // A crystal cursed one is killed alongside the oni so the two corpses can be compared.
        var oni = mob(Mobs.ONI.get(), 20, 0, 0); var cursed = mob(Mobs.CRYSTAL.get(), 22, 0, 0);
        oni.kill(); cursed.kill();
        game.tick(20);
        // The cursed one is gone within one second, while the oni corpse remains.
        assertTrue(cursed.isRemoved()); assertFalse(oni.isRemoved());
        game.tick(39);
        assertFalse(oni.isRemoved());
        game.tick(1);
        // The oni is removed exactly on tick 60, which is three seconds at 20 ticks per second.
        assertTrue(oni.isRemoved());
    }

    @Test void snowboneThrowsOneFrostBallAfterItsWindup() {
        var snow = mob(Mobs.SNOWBONE.get(), 20, 0, 0); var cow = mob(EntityType.COW, 20, 5, 10); var other = mob(EntityType.COW, 22, 5, 10);
        // The second call falls inside the first wind-up and is ignored, so only cow is aimed at.
        snow.performRangedAttack(cow, 1); snow.performRangedAttack(other, 1);
        game.tick(12);
        assertTrue(around(Snowbone.FrostBall.class, 20, 0).isEmpty());
        game.tick(1);
        // No frost ball exists after 12 ticks, and exactly one appears on tick 13.
        assertEquals(1, around(Snowbone.FrostBall.class, 20, 0).size());
        game.tick(10);
        // The ball hits only its target: the first cow drops from 10 to 7 and the other cow is
        // untouched.
        assertEquals(7, cow.getHealth(), 0.01); assertEquals(10, other.getHealth());
        var far = mob(EntityType.COW, 20, 13, 10);
        // At 13 blocks no ball is thrown, even after the full wind-up.
        snow.performRangedAttack(far, 1); game.tick(13);
        assertTrue(around(Snowbone.FrostBall.class, 20, 0).isEmpty());
    }

    @Test void combatNpcCastsSonicAndEnhancedCrossbowArrows() {
        var npc = mob(Mobs.NPC.get(), 20, 0, 0); var cow = mob(EntityType.COW, 20, 5, 20);
        npc.cast("SONIC", cow);
        // The sonic cast hits at once, taking the cow from 20 to 14.
        assertEquals(14, cow.getHealth(), 0.01);
        npc.setItemSlot(EquipmentSlot.MAINHAND, GearTest.item("dark_queen_crossbow"));
        npc.cast("ARROW", cow);
        var arrow = around(Arrow.class, 20, 0).getFirst();
        // With the crossbow held, the arrow's base damage is 6 / 1.6 + 2 = 5.75, and the arrow
        // cannot be picked up.
        assertEquals(6 / 1.6 + 2, arrow.getBaseDamage(), 1e-9); assertEquals(AbstractArrow.Pickup.DISALLOWED, arrow.pickup);
        // Marks the arrow as an NPC arrow, which the protection test relies on.
        assertTrue(arrow.getPersistentData().getBoolean("ZianMobsNpcArrow"));
        npc.configure("npc_glacial_duelist");
        assertThrows(IllegalArgumentException.class, () -> npc.configure("Not An Id"));
        // configure accepts the profile id npc_glacial_duelist, and the skin becomes the id
        // without its npc_ prefix. A malformed id throws instead.
        assertEquals("glacial_duelist", npc.skin());
    }

    @Test void combatNpcWithATargetUsesItsSkillOnItsOwn() throws Exception {
        // Copies the current NPC profiles, adds one for npc_abyss_guard, and saves Tuning with
        // every other section unchanged.
        var npcs = new java.util.HashMap<>(Tuning.current.npcs());
        npcs.put("npc_abyss_guard", new NpcProfiles.Spec("abyss_guard", false, true, 30, 40, 20, 6, true, false, false, false));
        Tuning.save(new Tuning.Data(Tuning.current.schema(), Tuning.current.attacks(), Tuning.current.gear(), Tuning.current.settings(), npcs));
        var npc = mob(Mobs.NPC.get(), 20, 0, 0); var cow = mob(EntityType.COW, 20, 5, 20);
        npc.setTarget(cow);
        // The first skill is prepared after 80 AI ticks and fires after its 20-tick wind-up.
        game.tick(99);
        // After 99 ticks the target still has all 20 health.
        assertEquals(20, cow.getHealth());
        game.tick(2);
        // Two ticks later it has lost 6, the same amount as the direct cast in the test above.
        assertEquals(14, cow.getHealth(), 0.01);
    }

    @Test void npcArrowSparesProtectedTargetsAndExpiresAfter120Ticks() {
        var npc = mob(Mobs.NPC.get(), 20, 0, 0); var ally = mob(EntityType.ZOMBIE, 20, 4, 20);
        // The shooter is tagged with run r1.
        npc.getPersistentData().putString("ZianMobsRun", "r1");
        npc.cast("ARROW", ally);
        var arrow = around(Arrow.class, 20, 0).getFirst();
        // The target gets the same run tag only after the arrow is already flying, so the arrow
        // checks protection when it hits, not when it is launched.
        ally.getPersistentData().putString("ZianMobsRun", "r1");
        game.tick(10);
        // The protected zombie is not hurt, and the arrow stays in the world.
        assertEquals(20, ally.getHealth()); assertFalse(arrow.isRemoved());
        game.tick(109);
        assertFalse(arrow.isRemoved());
        game.tick(1);
        // The arrow stays through tick 119 and is removed on tick 120.
        assertTrue(arrow.isRemoved());
        var foe = mob(EntityType.ZOMBIE, 24, 4, 20); var other = mob(Mobs.NPC.get(), 24, 0, 0);
        // With no run tags on either side, the same kind of arrow does hurt its target.
        other.cast("ARROW", foe); game.tick(10);
        assertTrue(foe.getHealth() < 20);
    }
}
