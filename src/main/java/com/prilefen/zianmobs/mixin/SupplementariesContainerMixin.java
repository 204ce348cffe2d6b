/*
 * Hooks MobContainer.captureEntity so a CompanionEntity is refused before the original method body
 * runs. Other entities pass through unchanged.
 */
package com.prilefen.zianmobs.mixin;

import com.prilefen.zianmobs.CompanionEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Evita introducir un compañero dentro del contenedor. */
@Pseudo
@Mixin(targets = "net.mehvahdjukaar.supplementaries.common.misc.mob_container.MobContainer", remap = false)
public abstract class SupplementariesContainerMixin {
  @Inject(method = "captureEntity", at = @At("HEAD"), cancellable = true,
      remap = false, require = 0)
  private void zianmobs$denyStoredCompanions(Entity entity, ItemStack container,
      CallbackInfoReturnable<Boolean> callback) {
    // setReturnValue on this cancellable HEAD injection skips the original body. Because the
    // target is optional, a missing class or method just leaves the hook inactive.
    if (entity instanceof CompanionEntity) callback.setReturnValue(false);
  }
}
