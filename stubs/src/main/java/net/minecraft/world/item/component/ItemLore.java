// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.component.ItemLore): plain state, no game mechanics.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.network.chat.Component;

public record ItemLore(List<Component> lines, List<Component> styledLines) {
    public static final ItemLore EMPTY = new ItemLore(List.of());

    public ItemLore(List<Component> lines) { this(List.copyOf(lines), List.copyOf(lines)); }
}
