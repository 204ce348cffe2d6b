// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.component.ItemLore): plain state, no game mechanics.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public record ItemLore(List<Component> lines, List<Component> styledLines) {
    public static final ItemLore EMPTY = new ItemLore(List.of());
    public static final int MAX_LINES = 256;

    public ItemLore(List<Component> lines) { this(List.copyOf(lines), List.copyOf(lines)); }

    public ItemLore withLineAdded(Component line) {
        List<Component> next = new ArrayList<>(lines);
        next.add(line);
        return new ItemLore(next);
    }
}
