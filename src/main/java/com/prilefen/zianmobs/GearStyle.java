/*
 * Builds the styled name and the three lore lines that each gear item carries as default
 * components. decorate picks the color, collection title and first line from the pack and the
 * second line from the kind. It then overrides lines by id suffix and for three exact ids, and
 * later assignments win. The name is the translatable key item.zianmobs.<id>, bold, non-italic and
 * in the pack color.
 */
package com.prilefen.zianmobs;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.component.ItemLore;

public final class GearStyle {
    /**
     * Italic is switched off because vanilla renders lore in italics by default.
     */
    private static Component line(String text, ChatFormatting color) {
        return Component.literal(text).withStyle(style -> style.withColor(color).withItalic(false));
    }

    public static String name(Gear.Spec spec) {
        return spec.name();
    }

    public static Item.Properties decorate(Item.Properties properties, Gear.Spec spec) {
        // Any pack not listed, including Carnivoret, gets green and the grove collection.
        ChatFormatting color = switch (spec.pack()) {
            case "Ruby" -> ChatFormatting.RED;
            case "Dark Queen" -> ChatFormatting.DARK_PURPLE;
            case "Purple World", "Valentines" -> ChatFormatting.LIGHT_PURPLE;
            case "Toffy Zelda" -> ChatFormatting.AQUA;
            default -> ChatFormatting.GREEN;
        };
        String collection = switch (spec.pack()) {
            case "Ruby" -> "Pacto Carmesí";
            case "Dark Queen" -> "Corte de la Reina Umbría";
            case "Purple World" -> "Vestigios del Velo Astral";
            case "Valentines" -> "Juramento de los Corazones";
            case "Toffy Zelda" -> "Legado de Hyrule";
            default -> "Reliquias de la Arboleda";
        };
        String first = switch (spec.pack()) {
            case "Ruby" -> "Nacido de un juramento de sangre.";
            case "Dark Queen" -> "La noche se inclina ante su reina.";
            case "Purple World" -> "Un fragmento de un cielo olvidado.";
            case "Valentines" -> "Ninguna sombra apaga este latido.";
            case "Toffy Zelda" -> "La luz antigua reconoce tu valor.";
            default -> "El bosque aún recuerda su origen.";
        };
        String second = switch (spec.kind()) {
            case "BOW", "CROSSBOW" -> "Su canto alcanza al destino.";
            case "SHIELD" -> "Aquí resiste la última esperanza.";
            case "PICKAXE", "SHOVEL", "HOE" -> "La tierra revela secretos antiguos.";
            case "FISHING_ROD" -> "Los ríos guardan sueños sin nombre.";
            case "WING_TOTEM" -> "Un último vuelo desafía al ocaso.";
            default -> "Su filo custodia un viejo juramento.";
        };
        // Order matters: suffix checks overwrite the kind line, the scythe check replaces both
        // lines, and the exact-id checks run last.
        if (spec.id().endsWith("_staff")) second = "Su voz despierta fuerzas dormidas.";
        if (spec.id().endsWith("_hammer")) second = "Cada golpe retumba como un trueno.";
        if (spec.id().endsWith("_scythe")) {
            first = "Las almas susurran entre sus filos.";
            second = "Del ocaso nace una nueva vida.";
        }
        if (spec.id().equals("toffy_master_sword")) {
            first = "Nacida para quebrar la noche.";
            second = "Solo el valor despierta su luz.";
        }
        if (spec.id().equals("toffy_hylian_shield")) {
            first = "Bajo su emblema perdura el valor.";
            second = "Ni la noche doblega al guardián.";
        }
        if (spec.id().equals("toffy_rupee")) {
            first = "Una plegaria cristalizada en jade.";
            second = "Las diosas velan por quien la porta.";
        }

        // Exactly three lines are produced; GearSmoke fails if this count changes.
        List<Component> lore = List.of(
                line("✧ " + collection, color),
                line(first, ChatFormatting.GRAY),
                line(second, ChatFormatting.GOLD));
        // The name goes into ITEM_NAME rather than CUSTOM_NAME, so an anvil rename still takes
        // precedence over it.
        return properties
                .component(DataComponents.ITEM_NAME, Component.translatable("item.zianmobs." + spec.id())
                        .withStyle(style -> style.withColor(color).withItalic(false).withBold(true)))
                .component(DataComponents.LORE, new ItemLore(lore));
    }

    private GearStyle() {}
}
