/*
 * Finds a spawn position for a mob inside a zone and checks whether a given point is usable. Zones
 * without automatic spawning try their configured points in order. Other zones sample random
 * columns within the zone's bounds and search heights around a preferred level. Every candidate
 * goes through safe(), which moves the supplied mob to the point and tests its real bounding box,
 * so checking changes the mob's position. The occupied boxes let the caller keep spawns apart from
 * each other.
 */
package com.prilefen.zianmobs;

import com.prilefen.zianmobs.core.Definitions;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

final class SafeZoneSpawn {
    /**
     * A mob may neither stand on these blocks nor overlap them; they are checked below the feet,
     * at the feet and across the whole bounding box.
     */
    private static final Set<Block> hazards = Set.of(Blocks.MAGMA_BLOCK, Blocks.CACTUS, Blocks.CAMPFIRE,
            Blocks.SOUL_CAMPFIRE, Blocks.FIRE, Blocks.SOUL_FIRE, Blocks.SWEET_BERRY_BUSH, Blocks.POWDER_SNOW);

    static Definitions.Point find(ServerLevel world, Definitions.ZoneSpec zone, Mob mob,
                                           List<AABB> occupied) {
        // The first configured point that passes wins; null comes back when none passes, including
        // for an empty list.
        if (!zone.autoSpawn()) {
            for (Definitions.Point point : zone.points()) {
                if (safe(world, zone, mob, point, occupied)) return point;
            }
            return null;
        }
        // The corners may come in any order, so min and max normalize them, and floor keeps
        // negative coordinates correct: -0.5 becomes -1, not 0.
        int minX = (int) Math.floor(Math.min(zone.first().x(), zone.second().x()));
        int maxX = (int) Math.floor(Math.max(zone.first().x(), zone.second().x()));
        int minZ = (int) Math.floor(Math.min(zone.first().z(), zone.second().z()));
        int maxZ = (int) Math.floor(Math.max(zone.first().z(), zone.second().z()));
        int minY = (int) Math.floor(Math.min(zone.first().y(), zone.second().y()));
        // The extra block lets heights in the top corner's block be tried.
        int maxY = (int) Math.floor(Math.max(zone.first().y(), zone.second().y())) + 1;
        int preferred = zone.center() != null ? (int) zone.center().y() : minY + 1;
        // Up to 160 random columns are tried, and a column whose chunk is not loaded is skipped
        // without loading it.
        for (int attempt = 0; attempt < 160; attempt++) {
            int x = minX + world.random.nextInt(maxX - minX + 1), z = minZ + world.random.nextInt(maxZ - minZ + 1);
            if (!world.getChunkSource().hasChunk(x >> 4, z >> 4)) continue;
            // Search outward from the preferred height, alternating up and down.
            for (int step = 0; step < (maxY - minY + 2) * 2; step++) {
                // Steps 0,1,2,3,4 give offsets 0,+1,-1,+2,-2, so from 64 the heights are
                // 64,65,63,66,62; (maxY-minY+2)*2 steps cover the whole range even when preferred
                // sits at one end, and heights outside it are skipped below.
                int y = preferred + (step == 0 ? 0 : (step % 2 == 1 ? 1 : -1) * ((step + 1) / 2));
                // Candidates must lie within the zone, the build height of -64 to 320 and the
                // world's horizontal coordinate limit.
                if (y < minY || y > maxY || y < -64 || y > 320
                        || Math.abs(x + 0.5) > 29999984.0 || Math.abs(z + 0.5) > 29999984.0) continue;
                // Centered on the block in x and z, with a random yaw from 0 to 359.
                Definitions.Point p = new Definitions.Point(x + 0.5, y, z + 0.5, world.random.nextInt(360));
                if (safe(world, zone, mob, p, occupied)) return p;
            }
        }
        return null;
    }

    /**
     * Runs the same checks with no occupied boxes and without keeping distance from players.
     */
    static boolean validPoint(ServerLevel world, Definitions.ZoneSpec zone, Mob mob, Definitions.Point p) {
        return safe(world, zone, mob, p, List.of(), false);
    }

    private static boolean safe(ServerLevel world, Definitions.ZoneSpec zone, Mob mob, Definitions.Point p,
                                List<AABB> occupied) {
        return safe(world, zone, mob, p, occupied, true);
    }

    private static boolean safe(ServerLevel world, Definitions.ZoneSpec zone, Mob mob, Definitions.Point p,
                                List<AABB> occupied, boolean avoidPlayers) {
        BlockPos position = BlockPos.containing(p.x(), p.y(), p.z());
        if (!world.hasChunkAt(position)) return false;
        BlockState below = world.getBlockState(position.below());
        if (!world.getFluidState(position).isEmpty() || hazards.contains(below.getBlock())
                || hazards.contains(world.getBlockState(position).getBlock())) return false;
        // Moving the mob makes getBoundingBox reflect its real size at the candidate point; pitch
        // is set to 0.
        mob.moveTo(p.x(), p.y(), p.z(), p.yaw(), 0);
        AABB box = mob.getBoundingBox();
        // Both box corners must lie in the zone; the max corners shrink by 1.0E-4 so a box ending
        // exactly on a block boundary does not count as reaching into the next block.
        if (!zone.contains(zone.dimension(), box.minX, box.minY, box.minZ)
                || !zone.contains(zone.dimension(), box.maxX - 1.0E-4, box.maxY - 1.0E-4, box.maxZ - 1.0E-4)) return false;
        // A wide mob can span a chunk border, so every chunk its box touches must be loaded.
        for (int cx = (int) Math.floor(box.minX) >> 4; cx <= (int) Math.floor(box.maxX - 1.0E-4) >> 4; cx++) {
            for (int cz = (int) Math.floor(box.minZ) >> 4; cz <= (int) Math.floor(box.maxZ - 1.0E-4) >> 4; cz++) {
                if (!world.getChunkSource().hasChunk(cx, cz)) return false;
            }
        }
        // The box lowered by 0.05 must hit some block collision, so a point in midair fails.
        if (!world.getBlockCollisions(mob, box.move(0, -0.05, 0)).iterator().hasNext()) return false;
        // The box must also hold no fluid or hazard block, report no collision, lie within the
        // world border, stay 0.2 clear of each occupied box and, when avoidPlayers is set, 0.5
        // clear of each player.
        return world.getBlockStates(box).allMatch(state -> state.getFluidState().isEmpty() && !hazards.contains(state.getBlock()))
                && world.noCollision(mob) && world.getWorldBorder().isWithinBounds(box)
                && occupied.stream().noneMatch(occupiedBox -> occupiedBox.inflate(0.2D).intersects(box))
                && (!avoidPlayers || world.players().stream().noneMatch(player -> player.getBoundingBox().inflate(0.5D).intersects(box)));
    }
}
