package com.prilefen.zianmobs.mixin;

import com.prilefen.zianmobs.TitanAbilities;
import com.prilefen.zianmobs.WingsTotem;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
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
    var rescued = false;
    for (var hand : InteractionHand.values()) { var stack = self.getItemInHand(hand);
      if ((stack.is(Items.TOTEM_OF_UNDYING) || WingsTotem.isWing(stack) || hand == InteractionHand.OFF_HAND && TitanAbilities.isGauntlet(stack)) && !NeoForge.EVENT_BUS.post(new LivingUseTotemEvent(self, source, stack, hand)).isCanceled()) { rescued = true; stack.shrink(1); break; } }
    if (rescued) {
      self.setHealth(1); self.removeAllEffects(); self.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 900, 1)); self.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 100, 1)); self.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 800, 0));
      self.level().broadcastEntityEvent(self, (byte) 35);
    }
    callback.setReturnValue(rescued);
  }
}
