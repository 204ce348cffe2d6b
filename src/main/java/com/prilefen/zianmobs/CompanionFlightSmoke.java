/*
 * Server-side smoke test that uses a fake player as owner and drives companions by ticking them by
 * hand. For every content companion it checks the flying movement setup, the spawn height and the
 * hover height. It then checks following the owner up and down, staying under a stone ceiling
 * without fall damage, and tether behaviour at 9, 17 and 33 blocks. Each check throws
 * `IllegalStateException` on failure. The `finally` block stores any active companion, restores
 * the changed blocks and removes the fake player if it added it.
 */
package com.prilefen.zianmobs;

import com.mojang.authlib.GameProfile;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

final class CompanionFlightSmoke {
        static void check(boolean value, String message) {
                if (!value)
                        throw new IllegalStateException(message);
        }

        /**
         * Ticks the companion directly, without waiting on the world tick, and checks collision
         * after every tick, so one tick spent inside a block fails the test.
         */
        static void step(CompanionEntity pet, int ticks) {
                for (var n = 0; n < ticks; n++) {
                        pet.tick();
                        check(pet.level().noCollision(pet), "Flying companion entered a block: " + pet.id());
                }
        }

        static void run(ServerPlayer original, Companions s) throws Exception {
                ServerLevel level = original.serverLevel();
                FakePlayer p = FakePlayerFactory.get(level, new GameProfile(UUID.fromString("92b89667-6538-43cd-8652-a0f611f0fd59"), "FlightSmoke"));
                p.moveTo(original.getX(), original.getY(), original.getZ(), 0, 0); p.setHealth(p.getMaxHealth());
                // The fake player is added to the level's player list only if it is absent, and
                // `added` records this so that the `finally` block removes only what this run
                // added.
                boolean added = !level.players().contains(p); if (added) level.players().add(p);
                // Keeps the prior state of each changed block, keyed by position, so it can be
                // restored even if a check throws partway through.
                var blocks = new LinkedHashMap<BlockPos, BlockState>();
                try {
                        for (var id : CompanionContent.IDS) {
                                s.grant(p.getUUID(), id, Long.MAX_VALUE); s.summon(p, id); var pet = s.activeEntity(p.getUUID());
                                check(pet.isNoGravity() && pet.getNavigation() instanceof FlyingPathNavigation && pet.getMoveControl() instanceof FlyingMoveControl, "Companion still uses ground movement: " + id);
                                // A fresh summon must appear more than 0.8 above the owner.
                                check(pet.getY() > p.getY() + 0.8, "Companion spawned on ground: " + id);
                                // The companion is pushed 4 blocks sideways at the owner's height;
                                // after 100 ticks it must sit between 0.35 and 3.0 above the owner
                                // and within 8 blocks, since 8 squared is 64.
                                pet.moveTo(p.getX() + 4, p.getY(), p.getZ()); step(pet, 100);
                                check(pet.getY() > p.getY() + .35 && pet.getY() < p.getY() + 3.0 && pet.distanceToSqr(p) <= 64, "Companion did not rise and hover: " + id + " dy=" + (pet.getY() - p.getY()));
                                s.store(p.getUUID(), false);
                        }
                        // `floor` records the owner's starting Y so both vertical checks measure
                        // from the same point.
                        s.summon(p, "cubee_fire"); var pet = s.activeEntity(p.getUUID()); double floor = p.getY();
                        // With the owner 3 blocks up, the companion must climb above floor + 3.3;
                        // with the owner back at floor, it must fall below floor + 2.5.
                        p.moveTo(p.getX(), floor + 3, p.getZ()); step(pet, 100); check(pet.getY() > floor + 3.3, "Companion did not follow upward into air");
                        p.moveTo(p.getX(), floor, p.getZ()); step(pet, 100); check(pet.getY() < floor + 2.5, "Companion did not descend with owner");
                        s.store(p.getUUID(), false);
                        // Build a stone ceiling two blocks above the owner, remembering the original blocks.
                        var center = p.blockPosition();
                        // Each position's state is read before stone is placed, covering an 11 by
                        // 11 square from -5 to 5.
                        for (int dx = -5; dx <= 5; dx++) for (int dz = -5; dz <= 5; dz++) { var q = center.offset(dx, 2, dz); blocks.put(q, level.getBlockState(q)); level.setBlockAndUpdate(q, Blocks.STONE.defaultBlockState()); }
                        for (var id : List.of("otter", "clank", "cubee_fire", "cubee_swag_pillager")) {
                                s.summon(p, id); pet = s.activeEntity(p.getUUID()); step(pet, 60);
                                // The top of the companion's box may reach the underside of the
                                // ceiling, plus a 0.001 tolerance, but no higher.
                                check(pet.getBoundingBox().maxY <= center.getY() + 2.001, "Companion flew through ceiling");
                                // A 30-block fall must report no damage taken.
                                check(!pet.causeFallDamage(30, 1, p.damageSources().fall()), "Flying companion takes fall damage");
                                s.store(p.getUUID(), false);
                        }
                        // The ceiling is restored here so the tether checks run in open air, and
                        // the map is cleared so the `finally` block does not restore it twice.
                        blocks.forEach(level::setBlockAndUpdate); blocks.clear();
                        s.summon(p, "cubee_fire"); pet = s.activeEntity(p.getUUID()); pet.moveTo(p.getX() + 9, p.getY() + 1, p.getZ()); s.tetherTick(pet, p);
                        // At 9 blocks (81 > 64 squared), one tether tick must leave the companion
                        // in place and still active.
                        check(pet.distanceToSqr(p) > 64 && s.activeEntity(p.getUUID()) == pet, "Flying companion teleported at 9 blocks");
                        // At 17 blocks (289), 20 tether ticks, with `tickCount` advanced each
                        // time, must pull it back within 16 blocks (256).
                        pet.moveTo(p.getX() + 17, p.getY() + 1, p.getZ()); for (int n=0; n<20; n++) { pet.tickCount++; s.tetherTick(pet, p); }
                        check(pet.distanceToSqr(p) <= 256, "Flying 16 block recovery failed");
                        pet.moveTo(p.getX() + 33, p.getY() + 1, p.getZ()); s.tetherTick(pet, p);
                        // At 33 blocks, a single tether tick must store the companion, so no
                        // active entity remains.
                        check(s.activeEntity(p.getUUID()) == null, "Flying 32 block auto store failed");
                } finally { s.store(p.getUUID(), false); blocks.forEach(level::setBlockAndUpdate); if (added) level.players().remove(p); }
        }
}
