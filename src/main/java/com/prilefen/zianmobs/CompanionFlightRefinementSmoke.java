/*
 * A runtime smoke check of companion flight that drives a fake player against a live level and
 * Companions service, throwing IllegalStateException with a message on any failed expectation. It
 * runs three scenarios in order: catching up with a steadily moving owner without teleport-sized
 * jumps, summoning and recalling inside a water-filled area, and refusing placement when solid
 * stone surrounds the owner. The last scenario ends by checking withdrawal beyond 32 blocks. Every
 * changed block is recorded with its old state and restored, and the fake player is removed in the
 * finally block.
 */
package com.prilefen.zianmobs;

import com.mojang.authlib.GameProfile;

import java.util.LinkedHashMap;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

final class CompanionFlightRefinementSmoke {
    static void check(boolean value, String message) {
        if (!value) throw new IllegalStateException(message);
    }

    static void run(ServerPlayer original, Companions s) {
        var level = original.serverLevel();
        var p = FakePlayerFactory.get(level, new GameProfile(UUID.fromString("28b4cf9f-1b1f-42e9-8d55-74b34f8afc20"), "FlightRefine"));
        p.moveTo(original.getX(), original.getY(), original.getZ(), 0f, 0f);
        p.setHealth(p.getMaxHealth());
        // The fake player goes into the level's list so owner lookups by UUID find it, and the
        // finally block removes it only if it was added here.
        var added = !level.players().contains(p);
        if (added) level.players().add(p);
        var blocks = new LinkedHashMap<BlockPos, BlockState>();
        var x = p.getX();
        var y = p.getY();
        var z = p.getZ();
        try {
            s.grant(p.getUUID(), "cubee_fire", Long.MAX_VALUE);
            s.summon(p, "cubee_fire");
            var pet = s.activeEntity(p.getUUID());
            pet.moveTo(x - 4, y + 1, z);
            var maxLag = 0d;
            for (var i = 0; i < 100; i++) {
                // 0.28 blocks per tick over 100 ticks moves the owner 28 blocks along x.
                p.moveTo(p.getX() + 0.28, y, z);
                // Loads the chunk at the owner's new position before the pet ticks.
                level.getChunk(p.blockPosition());
                var before = pet.position();
                pet.tick();
                check(s.activeEntity(p.getUUID()) == pet, "Companion stored while running");
                // Any single-tick step of 1.5 blocks or more counts as a teleport.
                check(pet.position().distanceTo(before) < 1.5, "Catch-up used a teleport inside flight range");
                maxLag = Math.max(maxLag, pet.distanceTo(p));
            }
            check(maxLag < 16 && pet.distanceTo(p) < 7, "Flight cannot catch sprinting owner: max=" + maxLag + " final=" + pet.distanceTo(p));

            s.store(p.getUUID(), false);
            p.moveTo(x, y, z);
            var center = p.blockPosition();
            // Fills an 11 × 11 × 3 box of 363 blocks around the owner with water, remembering the
            // previous states.
            for (var dx = -5; dx <= 5; dx++) for (var dz = -5; dz <= 5; dz++) for (var dy = -1; dy <= 1; dy++) {
                var pos = center.offset(dx, dy, dz);
                blocks.put(pos, level.getBlockState(pos));
                level.setBlockAndUpdate(pos, Blocks.WATER.defaultBlockState());
            }
            s.summon(p, "cubee_fire");
            pet = s.activeEntity(p.getUUID());
            // The pet must spawn out of liquid and at least two blocks above the owner's block.
            check(!level.containsAnyLiquid(pet.getBoundingBox()) && pet.getY() >= center.getY() + 2, "Water summon did not seek free air above surface");
            for (var i = 0; i < 100; i++) pet.tick();
            check(s.activeEntity(p.getUUID()) == pet && !level.containsAnyLiquid(pet.getBoundingBox()), "Water follow stored or submerged companion");
            pet.moveTo(x + 17, y + 3, z);
            // Only tetherTick runs here, not the full entity tick, so tickCount is advanced by
            // hand.
            for (var i = 0; i < 20; i++) { pet.tickCount++; s.tetherTick(pet, p); }
            // 256 is 16 squared, so recall must bring the pet within 16 blocks.
            check(s.activeEntity(p.getUUID()) == pet && pet.distanceToSqr(p) <= 256 && !level.containsAnyLiquid(pet.getBoundingBox()), "Water recall failed");

            s.store(p.getUUID(), false);
            // The water is restored before the next scenario so its blocks do not mix with the
            // stone ones.
            blocks.forEach(level::setBlockAndUpdate);
            blocks.clear();
            s.summon(p, "cubee_fire");
            pet = s.activeEntity(p.getUUID());
            pet.moveTo(x + 17, y + 1, z);
            // Encases the area from one below to 16 above the owner in stone, leaving no free air
            // for placement.
            for (var dx = -5; dx <= 5; dx++) for (var dz = -5; dz <= 5; dz++) for (var dy = -1; dy <= 16; dy++) {
                var pos = center.offset(dx, dy, dz);
                blocks.put(pos, level.getBlockState(pos));
                level.setBlockAndUpdate(pos, Blocks.STONE.defaultBlockState());
            }
            var at = pet.position();
            // A failed placement must leave the pet exactly where it was.
            check(!s.place(pet, p) && pet.position().equals(at), "Failed placement moved pet into an invalid candidate");
            for (var i = 0; i < 40; i++) { pet.tickCount++; s.tetherTick(pet, p); }
            check(s.activeEntity(p.getUUID()) == pet && pet.position().equals(at), "Missing air stored companion or moved it unsafely");
            pet.moveTo(x + 33, y + 1, z);
            s.tetherTick(pet, p);
            // One tether tick at 33 blocks must withdraw the pet, leaving no active entity.
            check(s.activeEntity(p.getUUID()) == null, "32 block withdrawal changed");
        } finally {
            // Cleanup runs even after a failed check, storing the pet, restoring blocks and
            // removing the fake player.
            s.store(p.getUUID(), false);
            blocks.forEach(level::setBlockAndUpdate);
            if (added) level.players().remove(p);
        }
    }
}
