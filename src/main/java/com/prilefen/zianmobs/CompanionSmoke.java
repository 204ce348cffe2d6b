/*
 * Runs an in-game smoke test of the companion system against a live server player, and the first
 * failed expectation throws IllegalStateException through check. Companions' clock is swapped for
 * a mutable millisecond counter, so grants, cooldowns and revive deadlines can be moved forward
 * without waiting. It covers codec round trips, model and animation resources, access, summoning,
 * storing, death, support, combat, tethering, schema migration and admin settings, then runs
 * further smoke routines. JSON panel snapshots are written to the directory named by the
 * zianmobs.clientFixtures property. The finally block restores the clock, data, health, effects
 * and offhand, flushes, and discards leftover entities.
 */
package com.prilefen.zianmobs;

import com.google.gson.JsonParser;
import com.prilefen.zianmobs.core.AtomicJson;

import io.netty.buffer.Unpooled;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;

/**
 * Holds no state of its own; everything it changes lives in Companions.current or on the player
 * passed to run.
 */
final class CompanionSmoke {
    /**
     * A failed check ends run at once, so each later step can rely on every earlier check having
     * passed, while the finally block still restores state.
     */
    static void check(boolean ok, String message) { if (!ok) throw new IllegalStateException(message); }

    /**
     * Requires Companions.current to exist and report ready before anything is touched; it also
     * assumes the player starts with no access to any companion id.
     */
    static void run(ServerPlayer player) throws Exception {
        Companions pets = Companions.current;
        check(pets != null && pets.ready, "Companion service did not start");
        // The data, clock, health, offhand and effects captured here are put back in the finally
        // block, whatever point a failure stops at.
        var previous = pets.data;
        var previousClock = pets.clock;
        float hp = player.getHealth();
        var previousOffhand = player.getOffhandItem();
        // Each effect is rebuilt with the MobEffectInstance copy constructor, so the
        // removeAllEffects calls later on leave the saved list intact.
        var previousEffects = player.getActiveEffects().stream().map(net.minecraft.world.effect.MobEffectInstance::new).toList();
        // Declared outside the try so that finally can discard the zombie even when a check after
        // its spawn fails.
        net.minecraft.world.entity.monster.Zombie threat = null;
        // A one-element array lets the lambda read a value the test can change; for example,
        // setting clock[0] = revive + 1 makes a death cooldown count as over.
        long[] clock = {System.currentTimeMillis()};
        pets.clock = () -> clock[0];
        try {
            for (String target : java.util.List.of("companions", "companion_settings", "companion_access")) {
                // The buffer is released in the inner finally, so a failed round-trip check does
                // not leak it.
                var encoded = new RegistryFriendlyByteBuf(Unpooled.buffer(), player.registryAccess());
                try {
                    var request = new MobsNetwork.Request(target, "otter");
                    MobsNetwork.Request.CODEC.encode(encoded, request);
                    check(MobsNetwork.Request.CODEC.decode(encoded).equals(request), "Companion panel request cannot cross the network");
                } finally {
                    encoded.release();
                }
            }

            // For every companion id, the model must hold exactly one geometry entry and the
            // animations must include idle and walk; death is required only when the definition's
            // death() is true.
            for (String id : CompanionContent.IDS) {
                var gson = software.bernie.geckolib.loading.json.typeadapter.KeyFramesAdapter.GEO_GSON;
                try (InputStream stream = CompanionSmoke.class.getResourceAsStream("/assets/zianmobs/geo/companion_" + id + ".geo.json")) {
                    check(stream != null, "Missing pet geometry");
                    var model = gson.fromJson(new InputStreamReader(stream, StandardCharsets.UTF_8), software.bernie.geckolib.loading.json.raw.Model.class);
                    check(model.minecraftGeometry().length == 1, "Invalid pet model");
                }
                try (InputStream stream = CompanionSmoke.class.getResourceAsStream("/assets/zianmobs/animations/companion_" + id + ".animation.json")) {
                    var root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
                    var animations = gson.fromJson(root.getAsJsonObject("animations"), software.bernie.geckolib.loading.object.BakedAnimations.class);
                    check(animations.getAnimation("idle") != null && animations.getAnimation("walk") != null
                            && (!CompanionContent.definition(id).death() || animations.getAnimation("death") != null), "Pet animations do not parse");
                }

                // A locked pet must both report not allowed and make summon throw
                // IllegalArgumentException.
                check(!pets.allowed(player, id), "Access granted without rank or timed grant");
                boolean denied = false;
                try { pets.summon(player, id); } catch (IllegalArgumentException expected) { denied = true; }
                check(denied, "Locked pet was summoned");
                // A timed grant of 3,600,000 ms, one hour on the fake clock, unlocks the pet.
                pets.grant(player.getUUID(), id, clock[0] + 3_600_000L);
                pets.summon(player, id);
                var companion = pets.activeEntity(player.getUUID());
                // shouldBeSaved must be false, so the summoned entity is not written out with the
                // world.
                check(companion != null && companion.ownerId.equals(player.getUUID()) && companion.id().equals(id)
                        && !companion.shouldBeSaved(), "Pet ownership or lifecycle invalid");
                check(!companion.doHurtTarget(player), "Support companion can attack");
                // Player attack damage must be refused, while 3 points of generic damage must land
                // and lower health below the maximum.
                check(!companion.hurt(player.damageSources().playerAttack(player), 5), "Player can grief a support pet");
                check(companion.hurt(player.damageSources().generic(), 3) && companion.getHealth() < companion.getMaxHealth(),
                        "Pet is invulnerable");
                // Storing with true must remove the entity and record the pet's life at the
                // configured max health, and the next summon must bring it back at full health.
                pets.store(player.getUUID(), true);
                check(companion.isRemoved() && pets.life(player.getUUID(), id).health() == pets.config(id).maxHealth(),
                        "Store did not heal pet");
                pets.summon(player, id);
                companion = pets.activeEntity(player.getUUID());
                check(companion.getHealth() == companion.getMaxHealth(), "Stored pet returned injured");
                // Stored without healing at the end of each pass, so the next id starts with no
                // active pet.
                pets.store(player.getUUID(), false);
            }

            // Every armor piece has netherite statistics and uses the shared armor layer textures.
            for (var entry : CompanionContent.ARMOR.entrySet()) {
                var item = entry.getValue().get();
                check(item instanceof ArmorItem, "Armor is not native");
                var armor = (ArmorItem) item;
                // Toughness must be 3; defense is 3 for helmet and boots, 8 for chestplate, 6 for
                // leggings, and 11 for any other armor type.
                check(armor.getToughness() == 3 && armor.getDefense() == switch (armor.getType()) {
                    case HELMET, BOOTS -> 3;
                    case CHESTPLATE -> 8;
                    case LEGGINGS -> 6;
                    default -> 11;
                }, "Armor statistics differ from netherite");
                var material = armor.getMaterial().value();
                // Only the first layer is checked; its texture(false) and texture(true) paths must
                // point at the layer_1 and layer_2 files.
                check(material.layers().getFirst().texture(false).toString().equals("zianmobs:textures/models/armor/thanos_layer_1.png")
                        && material.layers().getFirst().texture(true).toString().equals("zianmobs:textures/models/armor/thanos_layer_2.png"),
                        "Armor layer path mismatch");
            }

            var titanSword = CompanionContent.EXTRAS.get("titan_double_sword").get();
            check(titanSword instanceof net.minecraft.world.item.SwordItem, "Titan sword lost native attacks");
            // Speed is a floating value, so it is compared to 1.6 within 0.001 instead of with ==.
            check(Tuning.defaults(titanSword).damage() == 10 && Math.abs(Tuning.defaults(titanSword).speed() - 1.6) < .001,
                    "Titan sword must deal 10 damage at 1.6 speed");
            var gauntlet = CompanionContent.EXTRAS.get("titan_gauntlet").get();
            check(gauntlet instanceof net.minecraft.world.item.ShieldItem, "Gauntlet lost native blocking");
            // Drive actual item use so native blocking is exercised.
            player.setItemSlot(EquipmentSlot.OFFHAND, gauntlet.getDefaultInstance());
            // Using the gauntlet in the offhand must start item use with the BLOCK animation;
            // stopUsingItem then ends it before the offhand is put back.
            gauntlet.use(player.level(), player, InteractionHand.OFF_HAND);
            check(player.isUsingItem() && player.getUseItem().is(gauntlet)
                    && gauntlet.getUseAnimation(player.getUseItem()) == net.minecraft.world.item.UseAnim.BLOCK,
                    "Gauntlet cannot start blocking");
            player.stopUsingItem();
            // Puts back the player's original offhand item after the blocking check; finally does
            // so too when the check fails.
            player.setItemSlot(EquipmentSlot.OFFHAND, previousOffhand);

            // One active pet at a time; death persists an absolute deadline that storing cannot bypass.
            pets.summon(player, "otter");
            var first = pets.activeEntity(player.getUUID());
            pets.summon(player, "clank");
            check(first.isRemoved() && pets.activeEntity(player.getUUID()).id().equals("clank"), "Multiple active companions");
            pets.store(player.getUUID(), false);
            pets.summon(player, "otter");
            var active = pets.activeEntity(player.getUUID());
            // 10,000 genericKill damage kills the pet, and reviveAt must equal the clock plus ten
            // minutes, 600,000 ms.
            active.hurt(player.damageSources().genericKill(), 10_000);
            long revive = pets.life(player.getUUID(), "otter").reviveAt();
            check(revive == clock[0] + 10 * 60_000L && pets.activeEntity(player.getUUID()) == null, "Death did not persist a cooldown");
            // A healing store must leave reviveAt unchanged, and summoning before the deadline
            // must still throw.
            pets.store(player.getUUID(), true);
            check(pets.life(player.getUUID(), "otter").reviveAt() == revive, "Storing bypassed death cooldown");
            boolean cooling = false;
            try { pets.summon(player, "otter"); } catch (IllegalArgumentException expected) { cooling = true; }
            check(cooling, "Dead companion was immediately summoned");
            // The persisted file is read back, and pets.data is replaced with it, so the remaining
            // steps run on what came back from disk.
            var reloaded = AtomicJson.read(pets.file, Companions.Data.class, null);
            check(reloaded.owners().get(player.getUUID()).pets().get("otter").reviveAt() == revive, "Death timer lost on disk round trip");
            pets.data = reloaded;

            // Snapshots of the companions panel are written in the dead, ready and locked states,
            // followed by the settings and access panels.
            var fixtures = Path.of(System.getProperty("zianmobs.clientFixtures", ""));
            Files.createDirectories(fixtures);
            Files.writeString(fixtures.resolve("companions_dead.json"), pets.snapshot(player, "companions", "otter", "").toString());
            // Moving the clock one millisecond past the deadline lets the summon succeed, and the
            // pet must return at the configured max health.
            clock[0] = revive + 1;
            pets.summon(player, "otter");
            active = pets.activeEntity(player.getUUID());
            check(active.getHealth() == pets.config("otter").maxHealth(), "Resurrection did not recover health");
            Files.writeString(fixtures.resolve("companions_ready.json"), pets.snapshot(player, "companions", "otter", "").toString());

            // The grant ends 500 ms after the current clock; moving on by 501 ms puts it in the
            // past, and checkAccess must then withdraw the active pet.
            pets.grant(player.getUUID(), "otter", clock[0] + 500);
            clock[0] += 501;
            check(!pets.allowed(player, "otter"), "Expired grant still allows access");
            pets.checkAccess(player);
            check(pets.activeEntity(player.getUUID()) == null, "Expired permission did not withdraw active pet");
            Files.writeString(fixtures.resolve("companions_locked.json"), pets.snapshot(player, "companions", "otter", "").toString());

            Files.writeString(fixtures.resolve("companion_settings.json"), pets.snapshot(player, "companion_settings", "otter", "").toString());
            Files.writeString(fixtures.resolve("companion_access.json"), pets.snapshot(player, "companion_access", "", "").toString());

            // Each pet applies one or two fifteen-second effects, then waits 90 seconds, even across storing.
            for (String id : java.util.List.of("otter", "kit", "clank", "ghost", "cubee_fire")) {
                // A Long.MAX_VALUE deadline is never reached by the fake clock, so access lasts
                // for the rest of the run.
                pets.grant(player.getUUID(), id, Long.MAX_VALUE);
                pets.summon(player, id);
                player.removeAllEffects();
                player.setHealth(5);
                active = pets.activeEntity(player.getUUID());
                pets.support(active, player);
                var applied = player.getActiveEffects();
                // Between one and two effects must be applied, each lasting 300 ticks, which is 15
                // seconds at 20 ticks per second; the notice is checked by Spanish substrings.
                check(applied.size() >= 1 && applied.size() <= 2 && applied.stream().allMatch(effect -> effect.getDuration() == 300), "Random support count or 15 second duration failed");
                check(pets.lastSupportNotice.contains("te ha apoyado con") && pets.lastSupportNotice.contains("15 segundos"),
                        "Support notification missing");
                long supportDeadline = pets.life(player.getUUID(), id).supportAt();
                // The next support time must be the clock plus 90,000 ms.
                check(supportDeadline == clock[0] + 90_000, "Support does not wait 90 seconds");
                pets.store(player.getUUID(), true);
                pets.summon(player, id);
                player.removeAllEffects();
                pets.support(pets.activeEntity(player.getUUID()), player);
                // The clock has not moved, so support after storing and summoning again must apply
                // nothing and keep the same deadline.
                check(player.getActiveEffects().isEmpty() && pets.life(player.getUUID(), id).supportAt() == supportDeadline, "Storing resets support cooldown");
                pets.store(player.getUUID(), false);
            }

            // Native armor reduces mob damage to the pet.
            pets.grant(player.getUUID(), "kit", Long.MAX_VALUE);
            pets.summon(player, "kit");
            active = pets.activeEntity(player.getUUID());
            // The kit pet must carry an armor attribute of exactly 6.
            check(active.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ARMOR) == 6, "Companion lacks armor benefit");
            var protectedAttacker = net.minecraft.world.entity.EntityType.COW.create(player.serverLevel());
            float beforeProtected = active.getHealth();
            // Cleared so this hit is not reduced by the damage-immunity window left from earlier
            // hits, which leaves the armor as the only reason damage can fall below 5.
            active.invulnerableTime = 0;
            active.hurt(player.damageSources().mobAttack(protectedAttacker), 5);
            check(beforeProtected - active.getHealth() < 5, "Armor does not reduce mob damage");

            float beforeMove = active.getHealth();
            // At 9 blocks the squared distance is 81, over 64, yet the pet must stay put and
            // active; at 33 blocks tetherTick must withdraw it with its current health, unhealed.
            active.moveTo(player.getX() + 9, player.getY(), player.getZ());
            pets.tetherTick(active, player);
            check(active.distanceToSqr(player) > 64 && pets.activeEntity(player.getUUID()) == active, "Pet teleported inside its 16 block flight range");
            active.moveTo(player.getX() + 33, player.getY(), player.getZ());
            pets.tetherTick(active, player);
            check(pets.activeEntity(player.getUUID()) == null && pets.life(player.getUUID(), "kit").health() == beforeMove, "32 block withdrawal failed or healed pet automatically");
            pets.summon(player, "kit");
            active = pets.activeEntity(player.getUUID());
            threat = net.minecraft.world.entity.EntityType.ZOMBIE.create(player.serverLevel());
            threat.moveTo(player.getX() + 5, player.getY(), player.getZ());
            player.serverLevel().addFreshEntity(threat);
            // The zombie is set as the player's last hurt mob, and attack must then damage it and
            // set attackAt to the clock plus 4,000 ms.
            player.setLastHurtMob(threat);
            float before = threat.getHealth();
            pets.attack(active, player);
            check(threat.getHealth() < before, "Ranged companion attack did not damage enemy");
            long attackDeadline = pets.life(player.getUUID(), "kit").attackAt();
            check(attackDeadline == clock[0] + 4_000, "Attack wait was not persisted");
            // Neither the owner nor a tameable wolf may be a valid target.
            check(!pets.validTarget(active, player, player), "Pet can target a player");
            var tamed = net.minecraft.world.entity.EntityType.WOLF.create(player.serverLevel());
            check(!pets.validTarget(active, player, tamed), "Pet can target tameable companions");
            pets.store(player.getUUID(), true);
            pets.summon(player, "kit");
            check(pets.life(player.getUUID(), "kit").attackAt() == attackDeadline, "Storing resets ranged cooldown");
            // A grant deadline of 0 is already in the past, so it acts as a revocation that
            // checkAccess must enforce.
            pets.grant(player.getUUID(), "kit", 0L);
            pets.checkAccess(player);
            check(!pets.allowed(player, "kit") && pets.activeEntity(player.getUUID()) == null, "Admin revocation did not withdraw pet");

            threat.discard();
            player.setLastHurtMob(null);
            player.removeAllEffects();

            // An older schema migrates without losing owners.
            var old = new com.google.gson.Gson().toJsonTree(pets.data).getAsJsonObject();
            old.addProperty("schema", 1);
            var oldSettings = new com.google.gson.JsonObject();
            for (String id : java.util.List.of("otter", "kit", "clank", "ghost")) {
                var oldPet = old.getAsJsonObject("settings").getAsJsonObject(id).deepCopy();
                oldPet.remove("armor"); oldPet.remove("ranged"); oldPet.remove("attackDamage");
                oldPet.remove("attackCooldown"); oldPet.remove("supportDuration");
                oldPet.addProperty("supportCooldown", 30);
                oldSettings.add(id, oldPet);
            }
            old.add("settings", oldSettings);
            var oldFile = pets.file.resolveSibling("companions-migration-smoke.json");
            AtomicJson.write(oldFile, old);
            // Migration must yield schema 4, with 29 settings entries, otter's support cooldown
            // raised to 90 and owners unchanged.
            var migrated = Companions.readData(oldFile);
            Files.deleteIfExists(oldFile);
            check(migrated.schema() == 4 && migrated.settings().size() == 29
                    && migrated.settings().get("otter").supportCooldown() == 90
                    && migrated.owners().equals(pets.data.owners()), "Trial data migration lost state");

            // The snowbone needs 20 max health; after a ranged attack and 13 ticks, a FrostBall
            // must exist within 8 blocks of it.
            var snowbone = Mobs.SNOWBONE.get().create(player.serverLevel());
            check(snowbone.getMaxHealth() == 20, "Snowbone statistics invalid");
            snowbone.moveTo(player.getX() + 6, player.getY(), player.getZ());
            player.serverLevel().addFreshEntity(snowbone);
            snowbone.performRangedAttack(player, 1);
            for (int i = 0; i < 13; i++) snowbone.tick();
            check(!player.serverLevel().getEntitiesOfClass(Snowbone.FrostBall.class, snowbone.getBoundingBox().inflate(8)).isEmpty(),
                    "Snowbone did not launch a native snowball");
            snowbone.discard();
            // The access panel notice must not point players to an outside permission plugin.
            check(!pets.snapshot(player, "companion_access", "", "").get("notice").getAsString().contains("LuckPerms"),
                    "Unlock UI still advertises external permission control");
            // The follow-on routines share this service instance and its fake clock.
            com.prilefen.zianmobs.CompanionUpgradeSmoke.run(player, pets);
            com.prilefen.zianmobs.CompanionAccessCommandSmoke.run(player, pets);
            com.prilefen.zianmobs.CompanionFlightSmoke.run(player, pets);
            com.prilefen.zianmobs.CompanionFlightRefinementSmoke.run(player, pets);
            com.prilefen.zianmobs.CaptureSmoke.run(player);
            com.prilefen.zianmobs.CompanionAttackSmoke.run(player, pets);

            // The snapshot provides both the values and a token; saving with that token must set
            // revive to 120 seconds.
            var settings = pets.snapshot(player, "companion_settings", "kit", "");
            var values = settings.getAsJsonObject("values");
            values.addProperty("revive", "120");
            var token = UUID.fromString(settings.get("token").getAsString());
            pets.action(player, new MobsNetwork.PetAction(token, "save", values.toString()));
            check(pets.config("kit").reviveSeconds() == 120, "Admin settings did not persist");
            // The replay carries another value, so only a refused token keeps 120.
            values.addProperty("revive", "150");
            pets.action(player, new MobsNetwork.PetAction(token, "save", values.toString()));
            check(pets.config("kit").reviveSeconds() == 120, "Replayed token changed settings");
        } finally {
            // Withdraws any active pet without healing it, then restores the previous data and
            // clock before flush writes them out.
            pets.store(player.getUUID(), false);
            pets.clock = previousClock;
            pets.data = previous;
            pets.flush();
            player.setHealth(hp);
            // Removes the effects that support may have added, then adds the saved copies back.
            for (var effect : java.util.List.of(net.minecraft.world.effect.MobEffects.REGENERATION,
                    net.minecraft.world.effect.MobEffects.ABSORPTION, net.minecraft.world.effect.MobEffects.SLOW_FALLING,
                    net.minecraft.world.effect.MobEffects.DAMAGE_RESISTANCE)) player.removeEffect(effect);
            previousEffects.forEach(player::addEffect);
            player.setItemSlot(EquipmentSlot.OFFHAND, previousOffhand);
            if (threat != null) threat.discard();
            // Discards any companion within 40 blocks of the player, so no pet entity outlives the
            // run.
            for (CompanionEntity leftover : player.serverLevel().getEntitiesOfClass(CompanionEntity.class, player.getBoundingBox().inflate(40)))
                leftover.discard();
        }
    }
}
