/*
 * Runs an in-world self-check on a live server player and throws IllegalStateException at the
 * first failed expectation. It spawns throwaway no-AI cows to test the wing as a totem: its
 * consumption, hand priority against a vanilla totem, kill damage that bypasses totems, and a
 * cancelled LivingUseTotemEvent. It then calls WingsTotem.tick directly on the player to check
 * that night vision comes only from the offhand and that potion night vision is left alone. The
 * player's hand items are restored at the end, and a final check confirms no catalog item is an
 * ArmorItem.
 */
package com.prilefen.zianmobs;

import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingUseTotemEvent;

/** Smoke test for the wing item's totem rescue and offhand night vision. */
final class WingSmoke {
    private static void require(boolean condition, String message) {
        if (!condition) throw new IllegalStateException(message);
    }

    /**
     * Each case gets a fresh cow 16 blocks away on both axes with AI off, so it stays put and away
     * from the player.
     */
    private static Cow target(ServerPlayer player) {
        var cow = EntityType.COW.create(player.serverLevel());
        cow.moveTo(player.getX() + 16, player.getY(), player.getZ() + 16, 0, 0);
        cow.setNoAi(true);
        player.serverLevel().addFreshEntity(cow);
        return cow;
    }

    static void run(ServerPlayer player) {
        var wing = Gear.ITEMS.get("carnivoret_weapon_set_wing").get();
        // Stack size 1 matters: the rescue checks below expect the consumed hand to be empty
        // afterwards.
        require(wing instanceof WingsTotem.WingItem && wing.getDefaultInstance().getMaxStackSize() == 1, "Wing is not a non-stackable totem");

        // An offhand wing rescues the mob and is consumed.
        var cow = target(player);
        cow.setItemSlot(EquipmentSlot.OFFHAND, wing.getDefaultInstance());
        // 1000 generic damage is lethal to a cow, so only a totem rescue can leave it alive, and
        // vanilla sets health to 1 on rescue.
        cow.hurt(cow.damageSources().generic(), 1000);
        require(cow.isAlive() && cow.getHealth() == 1 && cow.getOffhandItem().isEmpty(), "Offhand wing did not rescue or consume exactly one item");
        require(cow.hasEffect(MobEffects.REGENERATION) && cow.hasEffect(MobEffects.ABSORPTION) && cow.hasEffect(MobEffects.FIRE_RESISTANCE), "Vanilla totem effects missing");
        cow.discard();

        // Vanilla hand priority: the mainhand item is used before the offhand one.
        cow = target(player);
        cow.setItemSlot(EquipmentSlot.MAINHAND, wing.getDefaultInstance());
        // With a totem in both hands vanilla checks the main hand first, so the wing there must be
        // used and the offhand totem kept.
        cow.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.TOTEM_OF_UNDYING));
        cow.hurt(cow.damageSources().generic(), 1000);
        require(cow.isAlive() && cow.getMainHandItem().isEmpty() && cow.getOffhandItem().is(Items.TOTEM_OF_UNDYING),
            "Mainhand wing or vanilla priority failed");
        cow.discard();

        cow = target(player);
        // Reversed hands: the vanilla totem in the main hand must be used, leaving the offhand
        // wing untouched.
        cow.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.TOTEM_OF_UNDYING));
        cow.setItemSlot(EquipmentSlot.OFFHAND, wing.getDefaultInstance());
        cow.hurt(cow.damageSources().generic(), 1000);
        require(cow.isAlive() && cow.getMainHandItem().isEmpty() && WingsTotem.isWing(cow.getOffhandItem()),
            "Vanilla mainhand totem no longer has priority");
        cow.discard();

        // Damage that bypasses totems still kills.
        cow = target(player);
        cow.setItemSlot(EquipmentSlot.OFFHAND, wing.getDefaultInstance());
        // genericKill damage bypasses invulnerability, which vanilla treats as skipping totems, so
        // the cow must die with the wing unused.
        cow.hurt(cow.damageSources().genericKill(), 1000);
        require(!cow.isAlive() && WingsTotem.isWing(cow.getOffhandItem()), "Wing bypassed vanilla kill damage exceptions");
        cow.discard();

        // Honor vanilla's cancellable pre-use event.
        cow = target(player);
        // The lambda needs an effectively final reference because cow is reassigned; the listener
        // cancels only for this cow.
        var cancelled = cow;
        cow.setItemSlot(EquipmentSlot.OFFHAND, wing.getDefaultInstance());
        Consumer<LivingUseTotemEvent> deny = event -> {
            if (event.getEntity() == cancelled) event.setCanceled(true);
        };
        NeoForge.EVENT_BUS.addListener(deny);
        // The finally unregisters the listener and discards the cow even when the check throws, so
        // later totem uses are not cancelled.
        try {
            cow.hurt(cow.damageSources().generic(), 1000);
            require(!cow.isAlive() && WingsTotem.isWing(cow.getOffhandItem()),
                "Wing ignored totem cancellation");
        } finally {
            NeoForge.EVENT_BUS.unregister(deny);
            cow.discard();
        }

        // Night Vision follows only the offhand item, without flickering, over-extending existing
        // potion effects, or replacing an existing instance.
        var originalMain = player.getMainHandItem();
        var originalOff = player.getOffhandItem();
        player.removeEffect(MobEffects.NIGHT_VISION);
        player.setItemSlot(EquipmentSlot.OFFHAND, wing.getDefaultInstance());
        WingsTotem.tick(player);
        // One tick grants 240 ticks, above 200, which shows a fresh grant rather than one about to
        // lapse.
        require(player.hasEffect(MobEffects.NIGHT_VISION) && player.getEffect(MobEffects.NIGHT_VISION).getDuration() > 200,
            "Offhand night vision missing or flickering");
        player.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        WingsTotem.tick(player);
        require(!player.hasEffect(MobEffects.NIGHT_VISION), "Own night vision persisted after removing wing");
        player.setItemSlot(EquipmentSlot.MAINHAND, wing.getDefaultInstance());
        WingsTotem.tick(player);
        require(!player.hasEffect(MobEffects.NIGHT_VISION), "Mainhand incorrectly gives night vision");

        // A potion present before the wing must survive: tick sees an effect it does not own and
        // leaves it, clear removes nothing, and the duration stays exactly 2000 because no game
        // tick passes.
        player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 2000));
        player.setItemSlot(EquipmentSlot.OFFHAND, wing.getDefaultInstance());
        WingsTotem.tick(player);
        player.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        WingsTotem.tick(player);
        require(player.getEffect(MobEffects.NIGHT_VISION).getDuration() == 2000, "Existing potion night vision was changed");
        player.removeEffect(MobEffects.NIGHT_VISION);
        player.setItemSlot(EquipmentSlot.OFFHAND, wing.getDefaultInstance());
        WingsTotem.tick(player);
        // A potion added while the wing's effect is active fires the Added event, which drops
        // ownership, so clearing after removing the wing must keep the 3000-tick effect.
        player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 3000));
        player.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        WingsTotem.tick(player);
        require(player.getEffect(MobEffects.NIGHT_VISION).getDuration() == 3000, "Potion added while holding wing was removed");
        player.removeEffect(MobEffects.NIGHT_VISION);
        player.setItemSlot(EquipmentSlot.MAINHAND, originalMain);
        player.setItemSlot(EquipmentSlot.OFFHAND, originalOff);
        for (var spec : Gear.CATALOG) require(!(Gear.ITEMS.get(spec.id()).get() instanceof ArmorItem),
            "A mod armor piece remains registered");
    }

    private WingSmoke() {}
}
