/*
 * Runs an in-game, end-to-end check of companion upgrades against a live player and the Companions
 * service, throwing IllegalStateException at the first failed expectation. It first runs the
 * vitality migration check and grants one companion. It then upgrades that companion both by
 * direct calls and through the snapshot/action network path, checking material use, level caps,
 * effective stats, unchanged timers and the saved file. Next it migrates a schema-2 copy of the
 * data and checks refusals for dead and revoked companions, every catalog material, and hostile
 * retaliation against summoned pets. Hotbar slot 8 serves as the material slot, and the finally
 * block restores it after storing the companion.
 */
package com.prilefen.zianmobs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.prilefen.zianmobs.core.AtomicJson;
import com.prilefen.zianmobs.core.CompanionLife;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

final class CompanionUpgradeSmoke {
    /**
     * Assertion helper: a false value aborts the whole run with the given message.
     */
    static void check(boolean value, String message) {
        if (!value) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * Passes only when the action throws IllegalArgumentException. Any other exception propagates
     * unchanged, and an action that completes normally fails with the message.
     */
    static void denied(Runnable action, String message) {
        boolean denied = false;
        try {
            action.run();
        } catch (IllegalArgumentException expected) {
            denied = true;
        }
        check(denied, message);
    }

    /**
     * Needs the zianmobs.clientFixtures system property set to a writable directory, because two
     * JSON fixtures are written there. Checked exceptions from file I/O propagate to the caller.
     */
    static void run(ServerPlayer player, Companions service) throws Exception {
        CompanionVitalitySmoke.run(service);
        // Called here, after each summon scenario and in the finally block, so every step starts
        // with no companion from a previous step still out.
        service.store(player.getUUID(), false);
        String id = "gift";
        // Long.MAX_VALUE is the largest grant value, whereas 0 is used later to revoke the
        // companion.
        service.grant(player.getUUID(), id, Long.MAX_VALUE);
        Companions.PetConfig base = service.config(id);
        // These baseline numbers matter later: fully upgraded, duration doubles to 30, cooldown
        // halves to 45 and revival halves to 300.
        check(base.reviveSeconds() == 600 && base.supportDuration() == 15
                && base.supportCooldown() == 90, "New baseline balance incorrect");
        // From the catalog scheme, the 1a variant of the diamond family gives 2 points to every
        // stat.
        String diamond = "shadow_shadow_diamond_1a";
        Item item = CompanionUpgrades.ITEMS.get(diamond).get();
        // A copy is kept so the finally block can put back whatever the player had in slot 8.
        ItemStack slot = player.getInventory().getItem(8).copy();
        try {
            player.getInventory().setItem(8, ItemStack.EMPTY);
            denied(() -> service.upgrade(player, id, diamond), "Missing material accepted");
            // Eight diamonds: one goes through the action path and four through direct calls, so 3
            // remain when the cap is reached.
            player.getInventory().setItem(8, new ItemStack(item, 8));
            service.summon(player, id);
            // Upgrading must be refused while the companion is summoned.
            denied(() -> service.upgrade(player, id, diamond), "Active companion upgraded");
            service.store(player.getUUID(), false);

            service.summon(player, id);
            player.removeAllEffects();
            player.setHealth(5.0F);
            service.support(service.activeEntity(player.getUUID()), player);
            service.store(player.getUUID(), false);
            CompanionLife timers = service.life(player.getUUID(), id);
            // Both deadlines are kept to prove later that upgrades do not reset them.
            long support = timers.supportAt();
            long attack = timers.attackAt();
            // Deadlines are in milliseconds, so the baseline cooldown of 90 seconds gives now() +
            // 90_000.
            check(support == service.now() + 90_000L, "Upgrade timer test did not start actual support cooldown");

            // The snapshot's token and values are sent back as an upgrade action with the material
            // filled in, as a client would send them.
            JsonObject view = service.snapshot(player, "companion_upgrades", id, "");
            JsonObject values = view.getAsJsonObject("values");
            values.addProperty("material", diamond);
            UUID token = UUID.fromString(view.get("token").getAsString());
            service.action(player, new MobsNetwork.PetAction(token, "upgrade", values.toString()));
            // One 2-point diamond takes the count from 8 to 7 and the health level from 0 to 2.
            check(player.getInventory().getItem(8).getCount() == 7
                    && service.upgrades(player.getUUID(), id).health() == 2, "Material consumption or upgrade failed");
            JsonObject retained = service.upgradeView(player, id, diamond, "Mejora aplicada.");
            check(retained.getAsJsonObject("values").get("material").getAsString().equals(diamond)
                    && retained.getAsJsonObject("values").get("health").getAsString().contains("nivel 2/10"),
                    "Upgrade response reset material or stats");
            Files.writeString(Path.of(System.getProperty("zianmobs.clientFixtures")).resolve("upgrade_response.json"),
                    retained.toString());
            // Sending the same token and values again must not apply a second upgrade, so the
            // count must stay at 7.
            service.action(player, new MobsNetwork.PetAction(token, "upgrade", values.toString()));
            check(player.getInventory().getItem(8).getCount() == 7, "Replayed upgrade consumed another item");

            // Each call adds 2 to every stat, taking them from 2 to 4, 6, 8 and 10.
            for (int n = 0; n < 4; n++) {
                service.upgrade(player, id, diamond);
            }
            Companions.PetConfig upgraded = service.effective(player.getUUID(), id);
            // At level 10 the expected values are maxHealth 100, armor 75 and exactly twice the
            // base attack damage.
            check(upgraded.maxHealth() == 100.0 && upgraded.armor() == 75.0
                    && upgraded.attackDamage() == 2.0 * base.attackDamage(), "Defensive caps or unchanged damage curve incorrect");
            check(upgraded.supportDuration() == 30 && upgraded.supportCooldown() == 45
                    && upgraded.reviveSeconds() == 300, "Maximum support/revival upgrades incorrect");
            check(service.life(player.getUUID(), id).supportAt() == support
                    && service.life(player.getUUID(), id).attackAt() == attack, "Upgrade reset persisted deadlines");
            int remaining = player.getInventory().getItem(8).getCount();
            // All stats are at 10, so the diamond is refused and the count stays at 3.
            denied(() -> service.upgrade(player, id, diamond), "Maximum upgraded again");
            check(player.getInventory().getItem(8).getCount() == remaining, "Capped improvement consumed material");
            // Levels are kept per owner and per companion, so another id or a random owner must
            // still read ZERO.
            check(service.upgrades(player.getUUID(), "kit").equals(CompanionUpgrades.Levels.ZERO), "Upgrade leaked to another companion");
            check(service.upgrades(UUID.randomUUID(), id).equals(CompanionUpgrades.Levels.ZERO), "Upgrade leaked to another owner");

            // Reading the service file back from disk proves the levels were written and not only
            // held in memory.
            Companions.Data reloaded = Companions.readData(service.file);
            check(reloaded.owners().get(player.getUUID()).upgrades().get(id).equals(service.upgrades(player.getUUID(), id)),
                    "Upgrade not persisted");
            service.summon(player, id);
            CompanionEntity pet = service.activeEntity(player.getUUID());
            check(pet.getMaxHealth() == 100.0F && pet.getArmorValue() == 75, "Upgraded entity attributes wrong");
            DamageSource fatal = player.damageSources().genericKill();
            // The 10,000 damage kills the pet, and the revival deadline must use the upgraded 300
            // seconds, giving now() + 300_000 milliseconds.
            pet.hurt(fatal, 10_000F);
            check(service.life(player.getUUID(), id).reviveAt() == service.now() + 300_000L,
                    "Upgraded revival deadline incorrect");
            // Every stat is at the cap, so only the refusal's reason shows that the revival rule
            // refused it.
            String refusal = "";
            try { service.upgrade(player, id, "shadow_infested_egg_0a"); } catch (IllegalArgumentException expected) { refusal = expected.getMessage(); }
            check(refusal.startsWith("Espera a que reviva"), "Dead companion can bypass revival by upgrading");

            // Builds a schema-2 file from the current data. Max health and armor are divided by
            // 1.5, the balance fields are set to the fully upgraded values, and the upgrades are
            // removed.
            JsonObject legacy = new Gson().toJsonTree(service.data).getAsJsonObject();
            legacy.addProperty("schema", 2);
            for (var entry : legacy.getAsJsonObject("settings").entrySet()) {
                JsonObject row = entry.getValue().getAsJsonObject();
                row.addProperty("maxHealth", row.get("maxHealth").getAsDouble() / 1.5);
                row.addProperty("armor", row.get("armor").getAsDouble() / 1.5);
                row.addProperty("reviveSeconds", 300);
                row.addProperty("supportCooldown", 45);
                row.addProperty("supportDuration", 30);
            }
            for (var entry : legacy.getAsJsonObject("owners").entrySet()) {
                entry.getValue().getAsJsonObject().remove("upgrades");
            }
            // The copy is written beside the service file, so the live data file is not touched.
            Path migrated = service.file.resolveSibling("shadow-migration-smoke.json");
            AtomicJson.write(migrated, legacy);
            Companions.Data migratedData = Companions.readData(migrated);
            // Migration must bring the file to schema 4 and reset the balance to 600/90/15.
            check(migratedData.schema() == 4
                    && migratedData.settings().get(id).reviveSeconds() == 600
                    && migratedData.settings().get(id).supportCooldown() == 90
                    && migratedData.settings().get(id).supportDuration() == 15, "Old balance was not migrated once");
            check(migratedData.owners().get(player.getUUID()).pets().equals(service.data.owners().get(player.getUUID()).pets())
                    && migratedData.owners().get(player.getUUID()).grants().equals(service.data.owners().get(player.getUUID()).grants()),
                    "Migration lost health, clocks or grants");
            // Writing the migrated data and reading it back must give an equal object, so the
            // migration does not run a second time.
            AtomicJson.write(migrated, migratedData);
            check(Companions.readData(migrated).equals(migratedData), "Reload doubled migrated balance again");
            check(Files.exists(migrated.resolveSibling(migrated.getFileName() + ".before-shadow-upgrades.json")),
                    "Migration backup missing");

            // A grant ending at 0 revokes the companion, and upgrading it must then be refused for
            // that reason, not for the cap or the pending revival.
            service.grant(player.getUUID(), id, 0L);
            refusal = "";
            try { service.upgrade(player, id, diamond); } catch (IllegalArgumentException expected) { refusal = expected.getMessage(); }
            check(refusal.equals("Compañero no disponible"), "Revoked companion can upgrade");
            // A fresh companion receives every catalog material once. Each stat gains 1+2 from its
            // own family and 1+2 from the two diamonds, giving 6 in every stat.
            String perMaterial = "cubee_lush";
            service.grant(player.getUUID(), perMaterial, Long.MAX_VALUE);
            for (CompanionUpgrades.Material material : CompanionUpgrades.CATALOG) {
                player.getInventory().setItem(8, new ItemStack(CompanionUpgrades.ITEMS.get(material.id()).get(), 1));
                service.upgrade(player, perMaterial, material.id());
                // A single-item stack must be fully consumed by each upgrade.
                check(player.getInventory().getItem(8).isEmpty(), "Material failed to consume: " + material.id());
            }
            check(service.upgrades(player.getUUID(), perMaterial)
                    .equals(new CompanionUpgrades.Levels(6, 6, 6, 6, 6, 6)),
                    "Individual materials raised incorrect stats");

            service.grant(player.getUUID(), "clank", Long.MAX_VALUE);
            service.summon(player, "clank");
            pet = service.activeEntity(player.getUUID());
            // Two zombies, 4 and 5 blocks away; only the one the player last hurt should turn on
            // the pet.
            Zombie enemy = EntityType.ZOMBIE.create(player.serverLevel());
            enemy.moveTo(player.getX() + 4.0, player.getY(), player.getZ());
            player.serverLevel().addFreshEntity(enemy);
            Zombie other = EntityType.ZOMBIE.create(player.serverLevel());
            other.moveTo(player.getX() + 5.0, player.getY(), player.getZ());
            player.serverLevel().addFreshEntity(other);
            player.setLastHurtMob(enemy);
            service.attack(pet, player);
            check(enemy.getTarget() == pet && other.getTarget() != pet, "Hostile retaliation missing or unrelated mob attracted");
            float hp = pet.getHealth();
            // Clearing the hurt cooldown makes sure the zombie's hit actually lands, so a lower
            // health proves mobs can damage the companion.
            pet.invulnerableTime = 0;
            check(enemy.doHurtTarget(pet) && pet.getHealth() < hp, "Native mob cannot hurt companion");
            service.store(player.getUUID(), false);
            enemy.discard();
            other.discard();
            // Cleared so the next scenario does not inherit this target.
            player.setLastHurtMob(null);

            service.grant(player.getUUID(), "ghost", Long.MAX_VALUE);
            service.summon(player, "ghost");
            pet = service.activeEntity(player.getUUID());
            Zombie immune = EntityType.ZOMBIE.create(player.serverLevel());
            immune.moveTo(player.getX() + 4.0, player.getY(), player.getZ());
            // An invulnerable zombie rejects the pet's damage, so it must not start targeting the
            // pet.
            immune.setInvulnerable(true);
            player.serverLevel().addFreshEntity(immune);
            player.setLastHurtMob(immune);
            service.attack(pet, player);
            check(immune.getTarget() != pet, "Rejected damage forced hostile retaliation");
            service.store(player.getUUID(), false);
            immune.discard();
            player.setLastHurtMob(null);
            // Writes the view captured before any upgrade as a second client fixture.
            Files.writeString(Path.of(System.getProperty("zianmobs.clientFixtures")).resolve("companion_upgrades.json"),
                    view.toString());
        } finally {
            // Runs even after a failed check, so the companion is put away and slot 8 restored in
            // every case.
            service.store(player.getUUID(), false);
            player.getInventory().setItem(8, slot);
        }
    }
}
