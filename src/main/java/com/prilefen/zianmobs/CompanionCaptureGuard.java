/*
 * Registers four highest-priority listeners that stop players from hitting or right-clicking
 * companion entities through the normal paths, and that stop server levels from accepting
 * unmanaged companion entities. Both right-click events are cancelled with a side-appropriate
 * success result and passed to gesture. On the server, gesture either forwards an empty main-hand
 * click to the pet's own interaction or shows an action-bar notice when the player holds an item.
 */
package com.prilefen.zianmobs;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public final class CompanionCaptureGuard {
  public static void register() {
    // HIGHEST priority lets these handlers cancel the events before listeners at normal priority
    // see them.
    NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, CompanionCaptureGuard::specific);
    NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, CompanionCaptureGuard::interact);
    NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, CompanionCaptureGuard::attack);
    NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, CompanionCaptureGuard::join);
  }

  static void specific(PlayerInteractEvent.EntityInteractSpecific e) {
    if (e.getTarget() instanceof CompanionEntity pet) {
      e.setCanceled(true);
      e.setCancellationResult(InteractionResult.sidedSuccess(e.getLevel().isClientSide()));
      gesture(pet, e.getEntity(), e.getHand());
    }
  }

  static void interact(PlayerInteractEvent.EntityInteract e) {
    if (e.getTarget() instanceof CompanionEntity pet) {
      e.setCanceled(true);
      e.setCancellationResult(InteractionResult.sidedSuccess(e.getLevel().isClientSide()));
      gesture(pet, e.getEntity(), e.getHand());
    }
  }

  static void attack(AttackEntityEvent e) {
    // Cancels melee hits on any companion, whoever owns it.
    if (e.getTarget() instanceof CompanionEntity) e.setCanceled(true);
  }

  static void join(EntityJoinLevelEvent e) {
    // Only the server side is filtered; a companion whose managed flag is false is refused entry
    // into the level.
    if (!e.getLevel().isClientSide() && e.getEntity() instanceof CompanionEntity pet && !pet.managed) e.setCanceled(true);
  }

  private static void gesture(CompanionEntity pet, Player player, InteractionHand hand) {
    // Client calls only receive the cancelled success result; all effects happen on the server.
    if (player.level().isClientSide()) return;
    if (player.getItemInHand(hand).isEmpty()) {
      // Only the main hand triggers, so an empty off hand adds no second interaction.
      if (hand == InteractionHand.MAIN_HAND) pet.mobInteract(player, hand);
    } else {
      // The Spanish notice says that companions cannot be captured and that the shelter should be
      // used to store them.
      player.displayClientMessage(Component.literal("✦ Compañeros » ").withStyle(ChatFormatting.GOLD)
          .append(Component.literal("No se pueden capturar. Usa el refugio para guardarlos.").withStyle(ChatFormatting.AQUA)), true);
    }
  }
}
