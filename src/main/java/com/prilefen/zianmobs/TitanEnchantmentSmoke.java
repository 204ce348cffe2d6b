/*
 * Server-side self-test that throws IllegalStateException at the first failed expectation. For
 * every armor and extra item, it builds a list of expected vanilla enchantments. It checks each
 * one through supportsEnchantment and by combining a level-1 book with the item in an anvil, then
 * requires a non-empty enchanting-table offer and that shields refuse Sharpness and Protection. It
 * then builds an unprivileged guest ServerPlayer to check that the public command roots run
 * without OP, that admin subcommands stay unusable, and that companion snapshots withhold admin
 * controls.
 */
package com.prilefen.zianmobs;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.enchantment.Enchantments;

final class TitanEnchantmentSmoke {
  private static void check(boolean ok, String reason) {
    if (!ok) throw new IllegalStateException(reason);
  }

  static void run(ServerPlayer player) {
    Registry<Enchantment> enchantments =
        player.registryAccess().registryOrThrow(Registries.ENCHANTMENT);
    LinkedHashMap<String, Item> items = new LinkedHashMap<>();
    // A LinkedHashMap keeps insertion order, so armor is tested before extras; an id present in
    // both maps keeps its armor position but takes the extras item.
    CompanionContent.ARMOR.forEach((id, item) -> items.put(id, item.get()));
    CompanionContent.EXTRAS.forEach((id, item) -> items.put(id, item.get()));

    for (var entry : items.entrySet()) {
      ItemStack stack = entry.getValue().getDefaultInstance();
      // The list is copied into an ArrayList because List.of is immutable and the branches below
      // append to it.
      List<ResourceKey<Enchantment>> expected = new ArrayList<>(
          List.of(Enchantments.UNBREAKING, Enchantments.MENDING));
      if (entry.getValue() instanceof ArmorItem) expected.add(Enchantments.PROTECTION);
      if (entry.getValue() instanceof SwordItem) {
        expected.add(Enchantments.SHARPNESS);
        expected.add(Enchantments.FIRE_ASPECT);
        expected.add(Enchantments.LOOTING);
      }
      if (entry.getKey().equals("titan_helmet")) {
        expected.add(Enchantments.RESPIRATION);
        expected.add(Enchantments.AQUA_AFFINITY);
      }
      if (entry.getKey().equals("titan_boots")) {
        expected.add(Enchantments.FEATHER_FALLING);
        expected.add(Enchantments.DEPTH_STRIDER);
      }

      for (ResourceKey<Enchantment> key : expected) {
        var enchantment = enchantments.getHolderOrThrow(key);
        // The key must pass both the supportsEnchantment check and a real anvil merge, since
        // either can reject it independently.
        check(stack.supportsEnchantment(enchantment),
            "Unsupported native enchantment " + entry.getKey() + " " + key);
        // A fresh anvil is made for each key, and the finally block empties all three slots even
        // when check throws.
        AnvilMenu anvil = new AnvilMenu(0, player.getInventory());
        try {
          ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
          book.enchant(enchantment, 1);
          // A copy goes in so the base stack stays unenchanted for the next key and for the table
          // test.
          anvil.getSlot(0).set(stack.copy());
          anvil.getSlot(1).set(book);
          // createResult computes the merge into slot 2, which must be non-empty and carry the
          // enchantment at exactly level 1.
          anvil.createResult();
          ItemStack out = anvil.getSlot(2).getItem();
          check(!out.isEmpty() && out.getEnchantmentLevel(enchantment) == 1,
              "Anvil rejected Titan book " + entry.getKey() + " " + key);
        } finally {
          anvil.getSlot(0).set(ItemStack.EMPTY);
          anvil.getSlot(1).set(ItemStack.EMPTY);
          anvil.getSlot(2).set(ItemStack.EMPTY);
        }
      }

      // The fixed seed 27 makes the table draw repeatable at level 30. Only table-tagged
      // enchantments are offered, and the identity map widens the stream of references to plain
      // holders for the call.
      List<EnchantmentInstance> offers = EnchantmentHelper.selectEnchantment(
          RandomSource.create(27L), stack.copy(), 30,
          enchantments.holders().filter(h -> h.is(EnchantmentTags.IN_ENCHANTING_TABLE))
              .map(h -> h));
      check(!offers.isEmpty(), "Enchanting table offers no enchantments for " + entry.getKey());
      // A shield is expected to reject both a weapon and an armor enchantment, even though it
      // passed the shared checks above.
      if (entry.getValue() instanceof ShieldItem) {
        check(!stack.supportsEnchantment(enchantments.getHolderOrThrow(Enchantments.SHARPNESS))
            && !stack.supportsEnchantment(
                enchantments.getHolderOrThrow(Enchantments.PROTECTION)),
            "Gauntlet accepts incompatible weapon or armor enchantments");
      }
    }

    ServerPlayer guest = new ServerPlayer(player.server, player.serverLevel(),
        new GameProfile(UUID.randomUUID(), "ZianGuestSmoke"),
        ClientInformation.createDefault());
    // Permission level 0 is an ordinary non-operator player.
    CommandSourceStack guestSource = guest.createCommandSourceStack().withPermission(0);
    CommandDispatcher<CommandSourceStack> dispatcher =
        player.server.getCommands().getDispatcher();
    for (String command : CompanionPublicAccess.ROOTS) {
      var parsed = dispatcher.parse(command, guestSource);
      // A root passes only if the whole input was consumed, the parsed node has an executable
      // command, and the root's requirement admits the guest.
      check(!parsed.getReader().canRead()
              && parsed.getContext().getCommand() != null
              && dispatcher.getRoot().getChild(command).canUse(guestSource),
          "Public collection command inaccessible without OP: " + command);
    }
    // This nested path under the zianmobs root must also parse to a runnable command for the
    // guest.
    var nested = dispatcher.parse("zianmobs companions", guestSource);
    check(!nested.getReader().canRead() && nested.getContext().getCommand() != null,
        "Nested companion command needs OP");
    // Each of these four subcommands of the zianmobs root must refuse the guest.
    for (String admin : List.of("reload", "mob", "zone", "loot")) {
      check(!dispatcher.getRoot().getChild("zianmobs").getChild(admin).canUse(guestSource),
          "Public companion access exposed admin command " + admin);
    }
    // The "companions" view must report admin as false, and "companion_access" must throw
    // IllegalArgumentException; any other exception type escapes as a failure.
    var remoteStatus = Companions.current.snapshot(guest, "companions", "", "");
    check(!remoteStatus.get("admin").getAsBoolean(),
        "Regular player sees admin companion controls");
    boolean remoteDeniedAdmin = false;
    try {
      Companions.current.snapshot(guest, "companion_access", "", "");
    } catch (IllegalArgumentException expected) {
      remoteDeniedAdmin = true;
    }
    check(remoteDeniedAdmin, "Regular player opened companion grants");
  }

  private TitanEnchantmentSmoke() {}
}
