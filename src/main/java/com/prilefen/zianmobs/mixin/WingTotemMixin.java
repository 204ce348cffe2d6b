package com.prilefen.zianmobs.mixin;

import com.prilefen.zianmobs.TitanAbilities;
import com.prilefen.zianmobs.WingsTotem;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingUseTotemEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** El ala (en cualquier mano) y el guantelete titán (en la mano secundaria) salvan de la muerte como un tótem y se consumen. */
@Mixin(LivingEntity.class)
public abstract class WingTotemMixin {
  @Inject(method = "checkTotemDeathProtection", at = @At("HEAD"), cancellable = true)
  private void zianmobs$gearTotem(DamageSource source, CallbackInfoReturnable<Boolean> callback) {
    var self = (LivingEntity) (Object) this;
    // Without the mod's gear in hand, or for a kill that bypasses invulnerability, the vanilla check runs unchanged.
    if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY) || !WingsTotem.isWing(self.getMainHandItem()) && !WingsTotem.isWing(self.getOffhandItem()) && !TitanAbilities.isGauntlet(self.getOffhandItem())) return;
    ItemStack used = null;
    for (var hand : InteractionHand.values()) { var stack = self.getItemInHand(hand);
      if ((stack.is(Items.TOTEM_OF_UNDYING) || WingsTotem.isWing(stack) || hand == InteractionHand.OFF_HAND && TitanAbilities.isGauntlet(stack)) && !NeoForge.EVENT_BUS.post(new LivingUseTotemEvent(self, source, stack, hand)).isCanceled()) { used = stack.copy(); stack.shrink(1); break; } }
    if (used != null) {
      // What the game's check does for a player: the totem's item-used stat and the used-totem advancement trigger.
      if (self instanceof ServerPlayer player) { player.awardStat(Stats.ITEM_USED.get(Items.TOTEM_OF_UNDYING)); CriteriaTriggers.USED_TOTEM.trigger(player, used); }
      self.setHealth(1); self.removeAllEffects(); self.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 900, 1)); self.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 100, 1)); self.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 800, 0));
      self.level().broadcastEntityEvent(self, (byte) 35);
    }
    callback.setReturnValue(used != null);
  }
}
