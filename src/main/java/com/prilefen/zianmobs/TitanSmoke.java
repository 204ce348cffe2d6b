/*
 * End-to-end check of TitanAbilities on a live ServerPlayer, throwing IllegalStateException at the
 * first failed expectation. It saves the player's hands, armor, effects, health, absorption and
 * persistent data. It then spawns AI-less cows near the player and drives hits as a posted
 * CriticalHitEvent followed by real damage. The cases cover unpaired, normal, rejected and
 * accepted criticals, melee and arrow kills, full and partial armor, and the stored cooldown, with
 * reset run between cases so effects and the cooldown entry don't leak. It finally checks that the
 * gauntlet rescues only from the offhand and not from genericKill, and the outer finally restores
 * the saved state whichever check failed.
 */
package com.prilefen.zianmobs;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.CriticalHitEvent;

final class TitanSmoke {
  private static void check(boolean ok, String reason) {
    if (!ok) throw new IllegalStateException(reason);
  }

  private static Cow cow(ServerPlayer player) {
    Cow mob = EntityType.COW.create(player.serverLevel());
    // The cow stands 10 blocks away on both X and Z, and without AI it stays where it was placed.
    mob.moveTo(player.getX() + 10, player.getY(), player.getZ() + 10, 0, 0);
    mob.setNoAi(true);
    player.serverLevel().addFreshEntity(mob);
    return mob;
  }

  private static void reset(ServerPlayer player) {
    player.removeAllEffects();
    // Removing this entry is what clears the "titan" cooldown; the tests below read the same key.
    player.getPersistentData().getCompound("PlayerPersisted").remove("ZianMobsCooldown_titan");
  }

  private static void hit(ServerPlayer player, Cow cow, boolean effectCritical) {
    // Zeroing the hurt cooldown makes each repeated hit count instead of being swallowed by
    // invulnerability frames.
    cow.invulnerableTime = 0;
    // The event is posted before the damage so critical handling sees it first. The 1.0 damage
    // then leaves a 200-health target alive, so the death path stays out of these cases.
    NeoForge.EVENT_BUS.post(new CriticalHitEvent(player, cow, 1.5f, effectCritical));
    cow.hurt(player.damageSources().playerAttack(player), 1.0f);
  }

  static void run(ServerPlayer player) {
    ItemStack oldMain = player.getMainHandItem(), oldOff = player.getOffhandItem();
    CompoundTag oldData = player.getPersistentData().copy();
    List<EquipmentSlot> armorSlots = List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST,
        EquipmentSlot.LEGS, EquipmentSlot.FEET);
    List<ItemStack> oldArmor = armorSlots.stream().map(player::getItemBySlot).toList();
    // Armor is stripped so the early cases use the partial-set numbers, 30 s buffs and a 60 s
    // cooldown.
    armorSlots.forEach(slot -> player.setItemSlot(slot, ItemStack.EMPTY));
    // The copy constructor snapshots each effect, so removeAllEffects later does not alter the
    // saved list.
    List<MobEffectInstance> oldEffects = player.getActiveEffects().stream()
        .map(MobEffectInstance::new).toList();
    float oldHealth = player.getHealth(), oldAbsorption = player.getAbsorptionAmount();
    var swordItem = CompanionContent.EXTRAS.get("titan_double_sword").get();
    var gauntletItem = CompanionContent.EXTRAS.get("titan_gauntlet").get();
    Cow target = cow(player);
    // 200 health lets many 1-damage hits land without killing the target.
    target.getAttribute(Attributes.MAX_HEALTH).setBaseValue(200.0);
    target.setHealth(200.0f);
    try {
      // A half-paired player must deny every piece of the effect.
      reset(player);
      player.setItemSlot(EquipmentSlot.MAINHAND, swordItem.getDefaultInstance());
      player.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
      hit(player, target, true);
      check(!TitanAbilities.awakened(player), "Sword alone triggered Titan buffs");
      player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.STICK));
      player.setItemSlot(EquipmentSlot.OFFHAND, gauntletItem.getDefaultInstance());
      hit(player, target, true);
      check(!TitanAbilities.awakened(player), "Gauntlet alone triggered buffs");

      player.setItemSlot(EquipmentSlot.MAINHAND, swordItem.getDefaultInstance());
      hit(player, target, false);
      check(!TitanAbilities.awakened(player), "Normal hit triggered Titan buffs");
      target.setInvulnerable(true);
      hit(player, target, true);
      check(!TitanAbilities.awakened(player), "Rejected critical triggered Titan buffs");
      target.setInvulnerable(false);
      hit(player, target, true);
      check(TitanAbilities.awakened(player), "Accepted paired critical did not activate buffs");
      for (Holder<MobEffect> effect : List.of(MobEffects.REGENERATION, MobEffects.ABSORPTION,
          MobEffects.DAMAGE_RESISTANCE, MobEffects.FIRE_RESISTANCE,
          MobEffects.NIGHT_VISION, GearAbilities.TITAN_AWAKENING)) {
        // 600 ticks at 20 per second is the 30 s partial-set duration.
        check(player.getEffect(effect).getDuration() == 600,
            "Titan buff duration is not 30 seconds");
      }
      check(player.getEffect(MobEffects.REGENERATION).getAmplifier() == 1
              && player.getEffect(MobEffects.ABSORPTION).getAmplifier() == 3,
          "Notch buff strength changed");
      // The stored value is an absolute millisecond deadline. If it was set 5 ms ago to now plus
      // 60000, waiting is 59995, so the window (59000, 60000] allows up to a second of elapsed
      // time.
      long waiting = player.getPersistentData().getCompound("PlayerPersisted")
              .getLong("ZianMobsCooldown_titan") - System.currentTimeMillis();
      check(waiting > 59000 && waiting <= 60000, "Titan cooldown is not 60 seconds");
      // Clearing effects mimics drinking milk; the stored cooldown must still block the next
      // critical.
      player.removeAllEffects();
      hit(player, target, true);
      check(!TitanAbilities.awakened(player), "Milk bypassed the Titan cooldown");

      // Dropping the stored tag and merging a copy back simulates a data reload. The stored
      // cooldown must survive it.
      CompoundTag copied = player.getPersistentData().copy();
      player.getPersistentData().remove("PlayerPersisted");
      player.getPersistentData().merge(copied);
      // acquire must fail here, showing the deadline came back intact after the merge.
      check(!GearAbilities.acquire(player, "titan", 60),
          "Titan cooldown lost after data reload");

      // A real melee kill must activate the pair.
      reset(player);
      target.invulnerableTime = 0;
      // The critical flag is false, so only the kill from the 1000 damage below can trigger the
      // pair.
      NeoForge.EVENT_BUS.post(new CriticalHitEvent(player, target, 1.5f, false));
      target.hurt(player.damageSources().playerAttack(player), 1000.0f);
      check(TitanAbilities.awakened(player), "Real melee kill failed to activate the pair");

      // A projectile kill must not activate the pair.
      reset(player);
      Cow distant = cow(player);
      try {
        // The arrow is owned by the player, so the source's entity is the player while its direct
        // entity is the arrow, which killed rejects.
        Arrow arrow = new Arrow(player.level(), player, new ItemStack(Items.ARROW),
            new ItemStack(Items.BOW));
        distant.hurt(player.damageSources().arrow(arrow, player), 1000.0f);
        check(!TitanAbilities.awakened(player), "Bow kill incorrectly triggered the sword pair");
        arrow.discard();
      } finally {
        distant.discard();
      }

      // The full set grants longer buffs and a shorter cooldown; a partial set does not.
      reset(player);
      Cow armored = cow(player);
      armored.getAttribute(Attributes.MAX_HEALTH).setBaseValue(200.0);
      armored.setHealth(200.0f);
      try {
        // The switch maps each slot to its piece; default covers FEET, the only slot left.
        for (EquipmentSlot slot : armorSlots) {
          String id = switch (slot) {
            case HEAD -> "titan_helmet";
            case CHEST -> "titan_chestplate";
            case LEGS -> "titan_leggings";
            default -> "titan_boots";
          };
          player.setItemSlot(slot, CompanionContent.ARMOR.get(id).get().getDefaultInstance());
        }
        hit(player, armored, true);
        check(TitanAbilities.fullArmor(player)
                && player.getEffect(GearAbilities.TITAN_AWAKENING).getDuration() == 900
                && player.getEffect(MobEffects.REGENERATION).getDuration() == 900,
            "Full Titan set must grant 45 second buffs");
        // The same deadline arithmetic applies with the 45 s full-set cooldown, so the window is
        // (44000, 45000].
        long fullWaiting = player.getPersistentData().getCompound("PlayerPersisted")
                .getLong("ZianMobsCooldown_titan") - System.currentTimeMillis();
        check(fullWaiting > 44000 && fullWaiting <= 45000,
            "Full Titan set must wait 45 seconds");
        // After the boots are removed and effects cleared, the cooldown started with the full set
        // must still block.
        player.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
        player.removeAllEffects();
        hit(player, armored, true);
        check(!TitanAbilities.awakened(player), "Removing armor bypassed the existing cooldown");
        // With the cooldown cleared and the boots still missing, activation must use the 600-tick
        // partial duration.
        reset(player);
        hit(player, armored, true);
        check(!TitanAbilities.fullArmor(player)
                && player.getEffect(GearAbilities.TITAN_AWAKENING).getDuration() == 600,
            "Incomplete armor wrongly grants the full-set bonus");
      } finally {
        armored.discard();
      }

      // The gauntlet in the offhand acts as a totem of undying.
      Cow wearer = cow(player);
      try {
        wearer.setItemSlot(EquipmentSlot.OFFHAND, gauntletItem.getDefaultInstance());
        wearer.hurt(wearer.damageSources().generic(), 1000.0f);
        // A rescue leaves 1.0 health, consumes the offhand gauntlet, and grants the totem's
        // regeneration, absorption and fire resistance.
        check(wearer.isAlive() && wearer.getHealth() == 1.0f
                && wearer.getOffhandItem().isEmpty(),
            "Gauntlet did not consume one item and rescue via native totem");
        check(wearer.hasEffect(MobEffects.REGENERATION)
                && wearer.hasEffect(MobEffects.ABSORPTION)
                && wearer.hasEffect(MobEffects.FIRE_RESISTANCE),
            "Gauntlet lost native totem effects");
      } finally {
        wearer.discard();
      }

      Cow wrongHand = cow(player);
      try {
        // In the main hand the gauntlet must neither save the cow nor be consumed.
        wrongHand.setItemSlot(EquipmentSlot.MAINHAND, gauntletItem.getDefaultInstance());
        wrongHand.hurt(wrongHand.damageSources().generic(), 1000.0f);
        check(!wrongHand.isAlive() && TitanAbilities.isGauntlet(wrongHand.getMainHandItem()),
            "Gauntlet protected from the wrong hand");
      } finally {
        wrongHand.discard();
      }

      Cow bypass = cow(player);
      try {
        bypass.setItemSlot(EquipmentSlot.OFFHAND, gauntletItem.getDefaultInstance());
        // genericKill carries the bypass-invulnerability tag, which vanilla excludes from totem
        // rescue, so the cow must die with the gauntlet still held.
        bypass.hurt(bypass.damageSources().genericKill(), 1000.0f);
        check(!bypass.isAlive()
                && TitanAbilities.isGauntlet(bypass.getOffhandItem()),
            "Gauntlet bypassed vanilla kill exceptions");
      } finally {
        bypass.discard();
      }
    } finally {
      for (int i = 0; i < armorSlots.size(); i++) {
        player.setItemSlot(armorSlots.get(i), oldArmor.get(i));
      }
      target.discard();
      // Effects are restored before health and absorption, because re-adding the Absorption effect
      // can change the absorption amount.
      player.removeAllEffects();
      oldEffects.forEach(player::addEffect);
      player.setHealth(oldHealth);
      player.setAbsorptionAmount(oldAbsorption);
      player.setItemSlot(EquipmentSlot.MAINHAND, oldMain);
      player.setItemSlot(EquipmentSlot.OFFHAND, oldOff);
      // Removing the tag before merging drops keys added during the test, such as the cooldown
      // entry, which a merge alone would keep.
      player.getPersistentData().remove("PlayerPersisted");
      player.getPersistentData().merge(oldData);
    }
  }

  private TitanSmoke() {}
}
