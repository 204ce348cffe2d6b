// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.Rarity): plain state, no game mechanics.
package net.minecraft.world.item;

import net.minecraft.ChatFormatting;

/**
 * Item rarity holding its serialized name and the chat color that color() returns.
 */
public enum Rarity {
    COMMON(0, "common", ChatFormatting.WHITE),
    UNCOMMON(1, "uncommon", ChatFormatting.YELLOW),
    RARE(2, "rare", ChatFormatting.AQUA),
    EPIC(3, "epic", ChatFormatting.LIGHT_PURPLE);

    private final int id;
    private final String name;
    private final ChatFormatting color;

    Rarity(int id, String name, ChatFormatting color) {
        this.id = id;
        this.name = name;
        this.color = color;
    }

    public String getSerializedName() { return name; }

    public ChatFormatting color() { return color; }
}
