/*
 * Injects into the Supplementaries mob-catching item's canCatch check so it answers false for a
 * CompanionEntity. Every other entity is left to the item's own logic.
 */
package com.prilefen.zianmobs.mixin;

import com.prilefen.zianmobs.CompanionEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Impide almacenar o trasladar compañeros aunque otra interacción capture entidades. */
@Pseudo
@Mixin(targets = "net.mehvahdjukaar.supplementaries.common.items.AbstractMobContainerItem", remap = false)
public abstract class SupplementariesCaptureMixin {
  @Inject(method = "canCatch", at = @At("HEAD"), cancellable = true,
      remap = false, require = 0)
  private void zianmobs$denyCompanions(Entity entity, Player player, CallbackInfoReturnable<Boolean> callback) {
    if (entity instanceof CompanionEntity) callback.setReturnValue(false);
  }
}
