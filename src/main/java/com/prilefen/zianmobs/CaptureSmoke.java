/*
 * Checks that a summoned companion cannot be captured, packaged or cloned by other means. It
 * grants and summons an "otter" for the owner, then posts right-click, specific-interaction and
 * attack events against it and expects each to be canceled. It also checks that the generic save
 * refuses the companion and that a clone rebuilt from its saved data is canceled on joining the
 * level. A cow's interaction must stay uncanceled, so the guard is shown to be specific to
 * companions. When Supplementaries is loaded, its allow-all cage option is switched on through
 * reflection, and its cage check and direct container capture must refuse every companion type.
 * Both finally blocks restore what they changed.
 */
package com.prilefen.zianmobs;

import java.lang.reflect.Method;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

final class CaptureSmoke {
    static void run(ServerPlayer owner) throws Exception {
        Companions service = Companions.current;
        ItemStack original = owner.getMainHandItem().copy();
        service.grant(owner.getUUID(), "otter", Long.MAX_VALUE);
        service.summon(owner, "otter");
        CompanionEntity pet = service.activeEntity(owner.getUUID());
        try {
            owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STICK));
            var right = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(
                    owner, InteractionHand.MAIN_HAND, pet));
            // A canceled event means the capture guard stopped the interaction before any item
            // could act on the pet.
            CompanionSmoke.check(right.isCanceled(), "Capture interaction was not stopped");
            var wrench = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteractSpecific(
                    owner, InteractionHand.MAIN_HAND, pet, Vec3.ZERO));
            CompanionSmoke.check(wrench.isCanceled(), "Specific capture interaction was not stopped");
            var attack = NeoForge.EVENT_BUS.post(new AttackEntityEvent(owner, pet));
            CompanionSmoke.check(attack.isCanceled(), "Left click capture was not stopped");
            // save must return false for a companion, so no generic entity save can write it out.
            CompanionSmoke.check(!pet.save(new CompoundTag()), "Generic entity save can package a companion");
            // The clone is built from the pet's full saved data and must still be refused when it
            // tries to join the level.
            var clone = CompanionContent.PETS.get("otter").get().create(owner.serverLevel());
            clone.readAdditionalSaveData(pet.saveWithoutId(new CompoundTag()));
            var persistedJoin = NeoForge.EVENT_BUS.post(
                    new EntityJoinLevelEvent(clone, owner.serverLevel()));
            CompanionSmoke.check(persistedJoin.isCanceled(), "Captured companion clone can bypass refuge ownership");
            // The cow is created but never added to the level; it serves as an event target and as
            // the control creature for the cage check.
            var cow = EntityType.COW.create(owner.serverLevel());
            var ordinary = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(
                    owner, InteractionHand.MAIN_HAND, cow));
            CompanionSmoke.check(!ordinary.isCanceled(), "Capture guard interferes with ordinary creatures");

            // With Supplementaries loaded, its cage must refuse companions even with the allow-all option enabled.
            if (ModList.get().isLoaded("supplementaries")) supplementaries(owner, cow);
        } finally {
            // Stores the companion without extra options and puts back a copy of the item held
            // before the run.
            service.store(owner.getUUID(), false);
            owner.setItemInHand(InteractionHand.MAIN_HAND, original);
        }
    }

    /**
     * Uses reflection on Supplementaries' config and on the IConfigValue interface from the
     * Moonlight library to turn on the allow-all cage option. It then checks that neither the cage
     * nor a bare mob container accepts any companion.
     */
    private static void supplementaries(ServerPlayer owner, Entity ordinary) throws Exception {
        Class<?> config = Class.forName("net.mehvahdjukaar.supplementaries.configs.CommonConfigs$Functional");
        Object option = config.getField("CAGE_ALL_MOBS").get(null);
        var supplier = (java.util.function.Supplier<?>) option;
        // The current value is kept so the finally block can set it back.
        Object original = supplier.get();
        Class<?> moonlightConfig = Class.forName("net.mehvahdjukaar.moonlight.api.platform.configs.IConfigValue");
        Method set = moonlightConfig.getMethod("setValue", Object.class);
        try {
            set.invoke(option, true);
            // Confirms setValue took effect before relying on it.
            CompanionSmoke.check(Boolean.TRUE.equals(supplier.get()),
                    "Could not test Supplementaries allow-all capture mode");
            var cage = BuiltInRegistries.ITEM.get(
                    ResourceLocation.parse("supplementaries:cage"));
            Class<?> cageType = Class.forName(
                    "net.mehvahdjukaar.supplementaries.common.items.AbstractMobContainerItem");
            // canCatch is not public, hence setAccessible.
            Method canCatch = cageType.getDeclaredMethod("canCatch", Entity.class, Player.class);
            canCatch.setAccessible(true);
            // Control case: the cow must be catchable, so later false results show companions are
            // refused rather than the cage check being off.
            CompanionSmoke.check(Boolean.TRUE.equals(canCatch.invoke(cage, ordinary, owner)),
                    "Supplementaries capture control is not active");
            Class<?> containerType = Class.forName(
                    "net.mehvahdjukaar.supplementaries.common.misc.mob_container.MobContainer");
            Method capture = containerType.getMethod("captureEntity", Entity.class, ItemStack.class);
            // Each companion type is created fresh and never added to the level; both the cage
            // check and direct container capture must return false.
            for (String id : CompanionContent.IDS) {
                var pet = CompanionContent.PETS.get(id).get().create(owner.serverLevel());
                CompanionSmoke.check(Boolean.FALSE.equals(canCatch.invoke(cage, pet, owner)),
                        "Supplementaries can catch companion " + id);
                // A new container for each companion keeps one capture attempt from affecting the
                // next.
                Object container = containerType.getConstructor(float.class, float.class, boolean.class)
                        .newInstance(1f, 1f, false);
                CompanionSmoke.check(Boolean.FALSE.equals(capture.invoke(container, pet, ItemStack.EMPTY)),
                        "Supplementaries direct container capture can store " + id);
            }
            ZianMobs.LOGGER.info("ZIAN-CAPTURE-COMPAT PASS: Supplementaries allow-all and direct container capture deny all 29 companions");
        } finally {
            // Runs even after a failed check, so the server's cage option returns to its value
            // from before the run.
            set.invoke(option, original);
        }
    }
}
