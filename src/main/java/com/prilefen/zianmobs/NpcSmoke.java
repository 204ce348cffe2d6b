/*
 * Runs an in-world check of NPC features next to a player, throwing IllegalStateException at the
 * first failed expectation. It spawns a CombatNpc near the build limit and cycles through every
 * skin to test configuration and admin saving of all four skill toggles. It then reloads tuning
 * and tests melee, sonic, each special projectile against a cow and a plank floor, bow arrows, and
 * a save and read round trip. Test cows are created, hit and discarded one at a time, so each
 * check starts from full health.
 */
package com.prilefen.zianmobs;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;

/** Prueba de humo del NPC: skins, ataques, habilidades especiales, arco y guardado. */
final class NpcSmoke {
    private NpcSmoke() {}

    private static void require(boolean ok, String why) {
        if (!ok) throw new IllegalStateException(why);
    }

    /**
     * Cows get 100 max and current health, so any hit shows as health below 100. They sit 8 blocks
     * under the build limit, 16 blocks along +z and dx along +x from the player, with AI off so
     * they stay put.
     */
    private static Cow target(ServerPlayer p, double dx) {
        Cow cow = EntityType.COW.create(p.serverLevel());
        cow.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100);
        cow.setHealth(100);
        cow.moveTo(p.getX() + dx, p.serverLevel().getMaxBuildHeight() - 8,
                p.getZ() + 16, 0, 0);
        cow.setNoAi(true);
        p.serverLevel().addFreshEntity(cow);
        return cow;
    }

    static void run(ServerPlayer player, Zones zones) throws Exception {
        ServerLevel world = player.serverLevel();
        CombatNpc actor = Mobs.NPC.get().create(world);
        // Placed at the same height and z as the cows, so a cow at dx 16 is 4 blocks from the
        // actor and one at dx 20 is 8.
        actor.moveTo(player.getX() + 12, world.getMaxBuildHeight() - 8, player.getZ() + 16, 0, 0);
        actor.setNoAi(true);
        world.addFreshEntity(actor);

        // For each skin, the template npc_<id> must exist, configure must report the same skin,
        // and saving the admin snapshot with all four toggles true must leave a Spec whose skills
        // list has four entries.
        for (NpcProfiles.Skin skin : NpcProfiles.SKINS) {
            String id = "npc_" + skin.id();
            actor.configure(id);
            require(actor.skin().equals(skin.id()), "NPC skin not synchronized: " + id);
            require(zones.config.mobs().containsKey(id), "Default NPC template missing: " + id);
            JsonObject data = zones.admin.snapshot(player, "npc", id, "");
            JsonObject values = data.getAsJsonObject("values");
            values.addProperty("sonic", true);
            values.addProperty("dragon", true);
            values.addProperty("wither", true);
            values.addProperty("blaze", true);
            zones.admin.apply(player, "npc", id, "save", values);
            require(Tuning.current.npcs().get(id).skills().size() == 4,
                    "NPC skill toggles failed");
        }
        // Restarting Tuning from the world's data/zianmobs directory must yield one NPC profile
        // per skin; otherwise the profiles count as not persisted.
        Tuning.start(world.getServer()
                .getWorldPath(LevelResource.ROOT).resolve("data/zianmobs"));
        require(Tuning.current.npcs().size() == NpcProfiles.SKINS.size(), "NPC profiles not persisted");

        Cow cow = target(player, 16);
        // Each melee case uses a fresh cow and requires both that doHurtTarget reports success and
        // that health drops.
        actor.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        require(actor.doHurtTarget(cow) && cow.getHealth() < 100, "NPC unarmed attack failed");
        cow.discard();
        cow = target(player, 16);
        actor.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        require(actor.doHurtTarget(cow) && cow.getHealth() < 100, "NPC sword attack failed");
        cow.discard();
        cow = target(player, 16);
        actor.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_AXE));
        require(actor.doHurtTarget(cow) && cow.getHealth() < 100, "NPC axe attack failed");
        cow.discard();

        cow = target(player, 16);
        actor.cast("SONIC", cow);
        require(cow.getHealth() < 100, "Sonic attack failed");
        cow.discard();

        // Builds a 5 by 5 plank floor one block below a point 3 blocks east of the actor. It
        // records each plank and the block above it, so any special impact that alters terrain
        // fails the later check.
        LinkedHashMap<BlockPos, BlockState> snapshots = new LinkedHashMap<>();
        BlockPos center = BlockPos.containing(actor.getX() + 3, actor.getY(), actor.getZ());
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                BlockPos block = center.offset(x, -1, z);
                world.setBlockAndUpdate(block, Blocks.OAK_PLANKS.defaultBlockState());
                snapshots.put(block, world.getBlockState(block));
                snapshots.put(block.above(), world.getBlockState(block.above()));
            }
        }
        for (String kind : List.of("DRAGON", "WITHER", "BLAZE")) {
            cow = target(player, 16);
            NpcProjectile projectile = new NpcProjectile(Mobs.PROJECTILE.get(),
                    actor, world, kind, 6);
            // smokeImpact needs the zianmobs.smoke property set to true; otherwise it throws and
            // the run stops here.
            projectile.smokeImpact(cow.position(), cow);
            require(cow.getHealth() < 100, "Special projectile did not damage: " + kind);
            if (kind.equals("WITHER")) {
                require(cow.hasEffect(MobEffects.WITHER), "Wither effect missing");
            }
            if (kind.equals("BLAZE")) {
                require(cow.isOnFire(), "Blaze did not ignite target entity");
            }
            cow.discard();
            NpcProjectile wall = new NpcProjectile(Mobs.PROJECTILE.get(), actor, world, kind, 6);
            // Aims at the centre of the plank directly under center with no target; the projectile
            // must still be removed.
            wall.smokeImpact(Vec3.atCenterOf(center.below()), null);
            require(wall.isRemoved(), "Projectile survived impact");
        }
        for (Map.Entry<BlockPos, BlockState> block : snapshots.entrySet()) {
            require(world.getBlockState(block.getKey()).equals(block.getValue()),
                    "Special attack changed a block: " + block.getKey());
        }
        // The bow phase runs customServerAiStep 64 times with the cow targeted and in view. An
        // arrow found within 8 blocks of the actor must belong to the actor and forbid pickup.
        actor.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BOW));
        cow = target(player, 20);
        actor.setTarget(cow);
        require(actor.hasLineOfSight(cow), "NPC smoke arena line of sight blocked");
        for (int tick = 0; tick < 64; tick++) actor.customServerAiStep();
        List<Arrow> arrows = world.getEntitiesOfClass(Arrow.class,
                actor.getBoundingBox().inflate(8));
        require(arrows.stream().anyMatch(a -> a.getOwner() == actor
                        && a.pickup == AbstractArrow.Pickup.DISALLOWED),
                "NPC bow did not launch a safe arrow");
        arrows.forEach(Entity::discard);
        cow.discard();

        // Reads the saved data into a fresh NPC and compares skins; both NPCs are then discarded.
        CompoundTag saved = actor.saveWithoutId(new CompoundTag());
        CombatNpc loaded = Mobs.NPC.get().create(world);
        loaded.readAdditionalSaveData(saved);
        require(loaded.skin().equals(actor.skin()), "NPC skin lost after save/read");
        loaded.discard();
        actor.discard();
    }
}
