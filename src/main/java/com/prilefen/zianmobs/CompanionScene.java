/*
 * Builds a scripted showcase on an isolated world. `setup` flattens and clears an area, spawns one
 * AI-less companion per content id in rows of eight, adds a Snowbone and puts the first player in
 * spectator. `stage(n)` then moves that viewer and runs one step at a time. Stages 1–29 frame
 * single pets and 30–31 frame the Snowbone. Stages 33–35 check live support, storing at a distance
 * and revocation, and 36–39 equip titan gear. The static `pets`, `viewer`, `snow` and `floor` are
 * filled by `setup`, so it must run before any `stage` call.
 */
package com.prilefen.zianmobs;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.registries.DeferredHolder;

public final class CompanionScene {
    /**
     * This is the number of stage indices, 0 to 39, that `stage` handles.
     */
    public static final int STAGES = 40;
    private static final List<CompanionEntity> pets = new ArrayList<>();
    /**
     * `floor` keeps -60 only until `setup` replaces it with the surface height.
     */
    private static ServerPlayer viewer; private static Snowbone snow; private static double floor = -60;

    /**
     * Both public methods call this first because they rewrite the world. It requires the
     * `zianmobs.scene` system property and a world path containing "mobs-scene-client".
     */
    private static void guard(MinecraftServer server) {
        if (!Boolean.getBoolean("zianmobs.scene") || !server.getWorldPath(LevelResource.ROOT)
                .toAbsolutePath().normalize().toString().contains("mobs-scene-client"))
            throw new IllegalStateException("Refusing scene outside isolated profile");
    }

    public static void setup(MinecraftServer server) {
        guard(server);
        // `getFirst` throws on an empty player list, so a player must be connected.
        viewer = server.getPlayerList().getPlayers().getFirst();
        ServerLevel level = server.overworld();
        // A single heightmap sample at (48, 48) sets the floor height for the whole area.
        floor = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 48, 48);
        server.setDifficulty(Difficulty.NORMAL, true);
        level.setDayTime(6000); level.setWeatherParameters(100000, 0, false, false);
        level.getGameRules().getRule(GameRules.RULE_DOMOBSPAWNING).set(false, server);
        // This lays smooth stone one block under the floor for x 33–98 and z 28–69, and clears six
        // blocks of air above it.
        for (int x = 33; x <= 98; x++) for (int z = 28; z <= 69; z++) {
            level.setBlockAndUpdate(BlockPos.containing(x, floor - 1, z), Blocks.SMOOTH_STONE.defaultBlockState());
            for (int y = 0; y < 6; y++) level.setBlockAndUpdate(BlockPos.containing(x, floor + y, z), Blocks.AIR.defaultBlockState());
        }
        // This discards companions and Snowbones left in the box, so a repeated setup does not
        // stack them.
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(33, floor - 5, 28, 99, floor + 10, 70)))
            if (entity instanceof CompanionEntity || entity instanceof Snowbone) entity.discard();
        for (int i = 0; i < CompanionContent.IDS.size(); i++) {
            String id = CompanionContent.IDS.get(i);
            CompanionEntity pet = CompanionContent.PETS.get(id).get().create(level);
            // Pets are placed 6 blocks apart with eight per row; for example, i = 9 gives x = 46
            // and z = 50.
            pet.moveTo(40 + 6 * (i % 8), floor, 44 + 6 * (i / 8), 180, 0);
            pet.setYBodyRot(180); pet.setYHeadRot(180); pet.managed = true;
            // Each pet gets a random owner and no AI, so it stands still and is not tied to the
            // viewer.
            pet.ownerId = UUID.randomUUID(); pet.setNoAi(true);
            level.addFreshEntity(pet); pets.add(pet);
        }
        snow = Mobs.SNOWBONE.get().create(level); snow.moveTo(92, floor, 44, 180, 0);
        snow.setYBodyRot(180); snow.setYHeadRot(180); snow.setNoAi(true); level.addFreshEntity(snow);
        viewer.setGameMode(GameType.SPECTATOR); stage(server, 0);
    }

    public static void stage(MinecraftServer server, int stage) {
        guard(server);
        if (stage == 0) viewer.teleportTo(server.overworld(), 61, floor + 13, 25, 0, 30);
        else if (stage <= 29) {
            // Stage n shows pet n-1, so stages up to 29 assume at least 29 pets exist.
            CompanionEntity pet = pets.get(stage - 1);
            // The viewer stands 3.4 blocks toward negative z facing yaw 0, which looks at the
            // faces of pets turned to yaw 180.
            viewer.teleportTo(server.overworld(), pet.getX(), floor - 0.6, pet.getZ() - 3.4, 0, 8);
        } else if (stage <= 31) {
            viewer.teleportTo(server.overworld(), 92, floor + 0.3, 40, 0, 5);
            if (stage == 31) snow.triggerAnim("main", "shoot");
        } else if (stage == 32) {
            for (CompanionEntity pet : pets) pet.triggerAnim("main", "scene_walk");
            viewer.teleportTo(server.overworld(), 61, floor + 13, 25, 0, 30);
        } else if (stage == 33) {
            // The viewer's health drops to 8 before `support` is called on the newly summoned gift
            // pet.
            viewer.setGameMode(GameType.SURVIVAL); viewer.teleportTo(server.overworld(), 55, floor, 33, 0, 0);
            viewer.setHealth(8); Companions.current.grant(viewer.getUUID(), "gift", Long.MAX_VALUE);
            Companions.current.summon(viewer, "gift");
            Companions.current.support(Companions.current.activeEntity(viewer.getUUID()), viewer);
        } else if (stage == 34) {
            CompanionEntity pet = Companions.current.activeEntity(viewer.getUUID());
            // This verifies stage 33's result, then moves the pet 33 blocks away for stage 35 to
            // check.
            if (pet == null || Companions.current.lastSupportNotice.isBlank()) throw new IllegalStateException("Live support or chat notification failed");
            pet.moveTo(viewer.getX() + 33, viewer.getY(), viewer.getZ());
        } else if (stage == 35) {
            if (Companions.current.activeEntity(viewer.getUUID()) != null) throw new IllegalStateException("Distant live companion did not store immediately");
            // Granting with 0 must leave `allowed` false.
            Companions.current.grant(viewer.getUUID(), "gift", 0);
            if (Companions.current.allowed(viewer, "gift")) throw new IllegalStateException("Local revocation failed");
        } else if (stage >= 36) {
            viewer.setGameMode(GameType.SURVIVAL); viewer.teleportTo(server.overworld(), 55, floor, 33, 0, 10);
            // The sword goes in the main hand on stages 36 and 38 only. The gauntlet goes in the
            // off hand from stage 37 onward, and time is set to night from stage 37.
            viewer.stopUsingItem(); viewer.setItemSlot(EquipmentSlot.MAINHAND, stage == 36 || stage == 38
                    ? CompanionContent.EXTRAS.get("titan_double_sword").get().getDefaultInstance() : ItemStack.EMPTY);
            viewer.setItemSlot(EquipmentSlot.OFFHAND, stage >= 37
                    ? CompanionContent.EXTRAS.get("titan_gauntlet").get().getDefaultInstance() : ItemStack.EMPTY);
            if (stage >= 37) server.overworld().setDayTime(18000);
            if (stage == 38) {
                // A real player-attack kill of an AI-less cow (1000 damage) must make
                // `TitanAbilities.awakened` true before the off hand starts being used.
                Cow victim = EntityType.COW.create(server.overworld()); victim.moveTo(viewer.getX() + 2, floor, viewer.getZ(), 0, 0);
                victim.setNoAi(true); server.overworld().addFreshEntity(victim);
                victim.hurt(viewer.damageSources().playerAttack(viewer), 1000); victim.discard();
                if (!TitanAbilities.awakened(viewer)) throw new IllegalStateException("Titan set did not activate on real kill");
                viewer.startUsingItem(InteractionHand.OFF_HAND);
            }
            // Stage 39 keeps the gear but clears all effects.
            if (stage == 39) viewer.removeAllEffects();
        }
    }
}
