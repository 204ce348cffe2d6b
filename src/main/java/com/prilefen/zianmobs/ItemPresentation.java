/*
 * Restyles tooltips for this mod's items: the name line becomes bold and non-italic, and a gray
 * flavor line is added when the stack carries no lore. Items from other namespaces and empty
 * tooltips are left untouched.
 */
package com.prilefen.zianmobs;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.component.ItemLore;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

public final class ItemPresentation {
    private ItemPresentation() {}

    /** Registers the tooltip styling listener. */
    public static void register() {
        NeoForge.EVENT_BUS.addListener(ItemPresentation::tooltip);
    }

    private static void tooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (!id.getNamespace().equals("zianmobs") || event.getToolTip().isEmpty()) return;

        // Uncustomized names are shown bold and non-italic, gold when they have no color.
        if (!stack.has(DataComponents.CUSTOM_NAME)) {
            // Index 0 holds the name. It is copied before styling, keeps any existing color such
            // as a GearStyle pack color, and uses gold only when it has no color.
            event.getToolTip().set(0, event.getToolTip().getFirst().copy().withStyle(style ->
                    style.withBold(true)
                            .withItalic(false)
                            .withColor(event.getToolTip().getFirst().getStyle().getColor() == null
                                    ? TextColor.fromLegacyFormat(ChatFormatting.GOLD)
                                    : event.getToolTip().getFirst().getStyle().getColor())));
        }

        // Items that carry their own lore get no fallback flavor line.
        ItemLore lore = stack.get(DataComponents.LORE);
        if (lore != null && !lore.lines().isEmpty()) return;

        // The fallback text depends on the item class: armor, tiered tools, spawn eggs, then
        // everything else.
        String fallback = stack.getItem() instanceof ArmorItem
                ? "Una promesa de protección acompaña cada paso."
                : stack.getItem() instanceof TieredItem
                ? "Forjado para escribir tu próxima aventura."
                : stack.getItem() instanceof SpawnEggItem
                ? "Una criatura aguarda al otro lado del sello."
                : "Un vestigio de historias aún por descubrir.";
        // Uses the key flavor.zianmobs.<path>.short and shows the fallback when no translation
        // exists. Inserting at index 1 places the line right under the name and pushes the other
        // lines down.
        event.getToolTip().add(1, Component.translatableWithFallback(
                "flavor.zianmobs." + id.getPath() + ".short", fallback)
                .withStyle(ChatFormatting.GRAY));
    }
}
