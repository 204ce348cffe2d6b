/*
 * Grants a timed buff bundle to a server-side player who holds the Titan sword in the main hand
 * and the Titan gauntlet in the offhand. It fires when that player lands a critical with the sword
 * on a non-companion mob, or kills such a mob with a direct melee attack. Both triggers, the death
 * listener installed by register and the critical method, funnel into activate. activate rechecks
 * the pairing, checks whether all four Titan armor pieces are worn, and reserves the shared
 * "titan" cooldown through GearAbilities before applying anything. awakened reports whether every
 * effect of the bundle is present, and the nested Gauntlet and Blade items share the same tooltip
 * lines.
 */
package com.prilefen.zianmobs;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.registries.DeferredItem;

/** Paired Titan melee and emergency effect. */
public final class TitanAbilities {
  public static final String SWORD = "titan_double_sword";
  public static final String GAUNTLET = "titan_gauntlet";

  /** True if the stack is the Titan gauntlet. */
  public static boolean isGauntlet(ItemStack stack) {
    // An unregistered gauntlet yields false instead of a null dereference.
    DeferredItem<Item> gauntlet = CompanionContent.EXTRAS.get(GAUNTLET);
    return gauntlet != null && stack.is(gauntlet.get());
  }

  static boolean paired(Player player) {
    DeferredItem<Item> sword = CompanionContent.EXTRAS.get(SWORD);
    // Both hands must match exactly, so a player with the two items in swapped hands is not
    // paired.
    return sword != null && player.getMainHandItem().is(sword.get()) && isGauntlet(player.getOffhandItem());
  }

  static boolean fullArmor(Player player) {
    // Every one of the four slots must hold its Titan piece; an empty or different item in any
    // slot returns false.
    return player.getItemBySlot(EquipmentSlot.HEAD).is(CompanionContent.ARMOR.get("titan_helmet").get())
        && player.getItemBySlot(EquipmentSlot.CHEST).is(CompanionContent.ARMOR.get("titan_chestplate").get())
        && player.getItemBySlot(EquipmentSlot.LEGS).is(CompanionContent.ARMOR.get("titan_leggings").get())
        && player.getItemBySlot(EquipmentSlot.FEET).is(CompanionContent.ARMOR.get("titan_boots").get());
  }

  public static void register() {
    // Lowest priority lets every other listener act first, so a death cancelled elsewhere is seen
    // as cancelled and ignored in killed.
    NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, TitanAbilities::killed);
  }

  private static void killed(LivingDeathEvent event) {
    // The killer must be a player who is also the direct entity, so kills by projectiles, whose
    // direct entity is the projectile, are skipped. The damage must also be of the player-attack
    // type, and the victim must be a non-companion mob on the server.
    if (event.isCanceled()
        || event.getEntity().level().isClientSide()
        || !(event.getEntity() instanceof Mob)
        || event.getEntity() instanceof CompanionEntity
        || !(event.getSource().getEntity() instanceof Player player)
        || event.getSource().getDirectEntity() != player
        || !event.getSource().is(DamageTypes.PLAYER_ATTACK)) {
      return;
    }
    activate(player);
  }

  /**
   * Only criticals reported for the SWORD weapon id count; the client-side and pairing checks are
   * left to activate.
   */
  static void critical(LivingEntity owner, LivingEntity target, String weapon, boolean critical) {
    if (!critical
        || !weapon.equals(SWORD)
        || !(target instanceof Mob)
        || target instanceof CompanionEntity
        || !(owner instanceof Player player)
    ) {
      return;
    }
    activate(player);
  }

  private static void activate(Player player) {
    if (player.level().isClientSide() || !paired(player)) return;
    boolean full = fullArmor(player);
    // Effect durations are in ticks: at 20 ticks per second, 900 is 45 s and 600 is 30 s.
    int duration = full ? 900 : 600;
    // A complete set shortens the cooldown.
    if (!GearAbilities.acquire(player, "titan", full ? 45 : 60)) return;
    // Effects are applied only after acquire succeeded, so a call during cooldown grants nothing.
    // Regeneration level 1 and absorption level 3 are the second and fourth levels. The awakening
    // marker has no ambient flag, no particles and no icon.
    for (MobEffectInstance effect : List.of(
        new MobEffectInstance(MobEffects.REGENERATION, duration, 1),
        new MobEffectInstance(MobEffects.ABSORPTION, duration, 3),
        new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, duration, 0),
        new MobEffectInstance(MobEffects.FIRE_RESISTANCE, duration, 0),
        new MobEffectInstance(MobEffects.NIGHT_VISION, duration, 0),
        new MobEffectInstance(GearAbilities.TITAN_AWAKENING, duration, 0, false, false, false))) {
      player.addEffect(effect);
    }
    // The seconds shown are the duration divided by 20; false sends the text to chat rather than
    // the action bar.
    player.displayClientMessage(Component.literal("✦ ")
        .withStyle(ChatFormatting.GOLD)
        .append(Component.literal("Concordia del Titán").withStyle(ChatFormatting.LIGHT_PURPLE))
        .append(Component.literal(" · Bendición de Notch y visión nocturna durante " + (full ? 45 : 30) + " s.")
            .withStyle(ChatFormatting.YELLOW)), false);
  }

  /**
   * All six effects must be present, so losing any single one, or passing a null wearer, makes
   * this false.
   */
  public static boolean awakened(LivingEntity wearer) {
    return wearer != null
        && wearer.hasEffect(GearAbilities.TITAN_AWAKENING)
        && wearer.hasEffect(MobEffects.NIGHT_VISION)
        && wearer.hasEffect(MobEffects.REGENERATION)
        && wearer.hasEffect(MobEffects.ABSORPTION)
        && wearer.hasEffect(MobEffects.DAMAGE_RESISTANCE)
        && wearer.hasEffect(MobEffects.FIRE_RESISTANCE);
  }

  /**
   * These lines hard-code 30 s and 60 s, and 45 s and 45 s for the full set, so they must be
   * edited whenever activate's numbers change.
   */
  private static void tooltip(List<Component> lines) {
    lines.add(Component.literal("✦ Concordia del Titán").withStyle(ChatFormatting.LIGHT_PURPLE));
    lines.add(Component.literal("Espada principal y guantelete secundario.").withStyle(ChatFormatting.GRAY));
    lines.add(Component.literal("Crítico o baja: bendición de Notch y "
        + "visión nocturna.").withStyle(ChatFormatting.GOLD));
    lines.add(Component.literal("Duración 30 s · Reutilización 60 s.").withStyle(ChatFormatting.GRAY));
    lines.add(Component.literal("Armadura completa: duración 45 s · espera 45 s.")
        .withStyle(ChatFormatting.GOLD));
  }

  /** Titan gauntlet as a conventional shield that enables native death totems. */
  public static final class Gauntlet extends ShieldItem {
    public Gauntlet(Properties properties) {
      super(properties);
    }

    @Override
    public int getEnchantmentValue() {
      // Enchantability controls how strong the enchanting-table offers are for the gauntlet.
      return 15;
    }

    @Override
    public void appendHoverText(
        ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
      // The vanilla shield lines come first, then the shared Titan lines, then the totem notes
      // specific to the gauntlet.
      super.appendHoverText(stack, context, tooltip, flag);
      TitanAbilities.tooltip(tooltip);
      tooltip.add(Component.literal("Salva de la muerte en la mano secundaria.")
          .withStyle(ChatFormatting.YELLOW));
      tooltip.add(Component.literal("Se consume al activarse como tótem.")
          .withStyle(ChatFormatting.RED));
    }
  }

  public static final class Blade extends SwordItem {
    public Blade(Properties properties) {
      // The sword takes its damage, speed and durability from the netherite tier.
      super(Tiers.NETHERITE, properties);
    }

    @Override
    public void appendHoverText(
        ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
      super.appendHoverText(stack, context, tooltip, flag);
      TitanAbilities.tooltip(tooltip);
    }
  }

  private TitanAbilities() {}
}
