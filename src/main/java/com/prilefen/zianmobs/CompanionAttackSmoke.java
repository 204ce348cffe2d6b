/*
 * Runs a server-side self-test of the attack flow against a player and the Companions service,
 * using a fake clock so cooldowns can be checked exactly. For each profile it summons the pet,
 * spawns a 100 HP cow four blocks away and starts an attack. It then drives pet.tickCount by hand
 * through the whole timeline, calling advanceAttack twice per tick. It checks that releases follow
 * the impact markers, that damage stays inside the budget, that cooldowns block a recast and that
 * cooldowns survive a resummon. A second pass interrupts a cubee_cannon attack in five ways and
 * expects no damage; the original clock is always restored.
 */
package com.prilefen.zianmobs;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.LongSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

final class CompanionAttackSmoke {
  private static void check(boolean ok, String reason) {
    if (!ok) throw new IllegalStateException(reason);
  }

  /**
   * Spawns a no-AI cow at x+4 with 100 HP and records it as the player's last hurt mob, the same
   * link the scene client sets before it attacks.
   */
  private static Cow target(ServerPlayer p) {
    Cow c = EntityType.COW.create(p.serverLevel());
    c.moveTo(p.getX() + 4, p.getY(), p.getZ(), 0, 0);
    c.setNoAi(true);
    c.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100);
    c.setHealth(100);
    p.serverLevel().addFreshEntity(c);
    p.setLastHurtMob(c);
    return c;
  }

  static void run(ServerPlayer p, Companions service) {
    LongSupplier previousClock = service.clock;
    // A one-element array lets the clock lambda see each later change; the fake time starts
    // 1,000,000 ms after the current wall time.
    long[] now = {System.currentTimeMillis() + 1_000_000L};
    service.clock = () -> now[0];
    try {
      check(CompanionAttacks.PROFILES.size() == 16, "Source attack catalog incomplete");
      for (var entry : CompanionAttacks.PROFILES.entrySet()) {
        String id = entry.getKey();
        // Moving the clock ahead by a minute puts each case well past the 4,000 ms cooldown
        // checked below.
        now[0] += 60_000L;
        service.grant(p.getUUID(), id, Long.MAX_VALUE);
        service.summon(p, id);
        CompanionEntity pet = service.activeEntity(p.getUUID());
        pet.moveTo(p.getX() + 1, p.getY(), p.getZ());
        Cow victim = target(p);
        try {
          service.attack(pet, p);
          var task = pet.pendingAttack;
          // Damage is deferred: right after the attack call, a pending task exists and the cow
          // still has 100 HP.
          check(task != null && victim.getHealth() == 100, "Damage occurred before animation: " + id);
          long deadline = service.life(p.getUUID(), id).attackAt();
          check(deadline == now[0] + 4_000, "Windup did not reserve persisted cooldown");
          for (int tick = 1; tick <= task.profile.duration(); tick++) {
            float before = victim.getHealth();
            // No server ticks pass inside this loop, so the cow's hurt cooldown is lowered by
            // hand, one step per simulated tick.
            victim.invulnerableTime = Math.max(0, victim.invulnerableTime - 1);
            pet.tickCount = task.started + tick;
            service.advanceAttack(pet, p);
            int at = tick;
            // released must equal the number of impacts at or before this tick; impacts [5, 9]
            // give 0 up to tick 4, 1 for ticks 5 to 8, and 2 from tick 9 on.
            check(task.released == task.profile.impacts().stream().filter(t -> t.intValue() <= at).count(),
                "Attack marker drift: " + id + " tick " + tick);
            if (!task.profile.impacts().contains(tick)) check(victim.getHealth() == before, "Damage outside release marker: " + id);
            float after = victim.getHealth();
            // A second advance in the same tick must not release again.
            service.advanceAttack(pet, p);
            check(victim.getHealth() == after, "Release duplicated in the same tick");
          }
          // The 0.01 margin absorbs float rounding when the volley's total damage is compared with
          // attackDamage.
          check(pet.pendingAttack == null && victim.getHealth() < 100
              && 100 - victim.getHealth() <= service.effective(p.getUUID(), id).attackDamage() + 0.01,
              "Recovery or volley damage budget failed: " + id);
          float hp = victim.getHealth();
          // The clock has not moved, so the recast falls inside the cooldown and must neither
          // start a task nor deal damage.
          service.attack(pet, p);
          check(pet.pendingAttack == null && victim.getHealth() == hp, "Repeated cast bypassed cooldown");
          service.store(p.getUUID(), false);
          service.summon(p, id);
          check(service.activeEntity(p.getUUID()).pendingAttack == null && service.life(p.getUUID(), id).attackAt() == deadline,
              "Resummon reset pending attack or cooldown");
        } finally {
          victim.discard();
          service.store(p.getUUID(), false);
        }
      }
      for (String interruption : List.of("distance", "dead", "store", "revoke", "wall")) {
        now[0] += 60_000L;
        String id = "cubee_cannon";
        service.grant(p.getUUID(), id, Long.MAX_VALUE);
        service.summon(p, id);
        CompanionEntity pet = service.activeEntity(p.getUUID());
        pet.moveTo(p.getX() + 1, p.getY(), p.getZ());
        Cow victim = target(p);
        LinkedHashMap<BlockPos, BlockState> blocks = new LinkedHashMap<>();
        try {
          service.attack(pet, p);
          check(pet.pendingAttack != null, "Interruption did not prepare attack");
          switch (interruption) {
            case "distance" -> victim.moveTo(p.getX() + 30, p.getY(), p.getZ());
            case "dead" -> victim.discard();
            case "store" -> service.store(p.getUUID(), false);
            // Calls grant with 0L, then runs the access check against the player.
            case "revoke" -> { service.grant(p.getUUID(), id, 0L); service.checkAccess(p); }
            // Places three stacked stone blocks at x+2, between the pet at x+1 and the cow at x+4,
            // and saves the old states so they can be restored.
            case "wall" -> {
              for (int y = 0; y < 3; y++) {
                var pos = BlockPos.containing(p.getX() + 2, p.getY() + y, p.getZ());
                blocks.put(pos, p.serverLevel().getBlockState(pos));
                p.serverLevel().setBlockAndUpdate(pos, Blocks.STONE.defaultBlockState());
              }
            }
          }
          // A single 50-tick jump followed by one advance must cancel the attack rather than
          // release it.
          pet.tickCount += 50;
          service.advanceAttack(pet, p);
          check(pet.pendingAttack == null && victim.getHealth() == 100, "Interrupted attack still damaged target: " + interruption);
        } finally {
          blocks.forEach((pos, state) -> p.serverLevel().setBlockAndUpdate(pos, state));
          victim.discard();
          service.store(p.getUUID(), false);
        }
      }
    } finally {
      service.store(p.getUUID(), false);
      service.clock = previousClock;
      p.setLastHurtMob(null);
    }
  }

  private CompanionAttackSmoke() {}
}
