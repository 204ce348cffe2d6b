// Stand-in for Minecraft 1.21.1 (net.minecraft.client.renderer.ItemInHandRenderer): draws nothing.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.entity.ItemRenderer;

/** Vanilla's constructor also takes Minecraft and the EntityRenderDispatcher; the stand-in needs neither. */
public class ItemInHandRenderer {
    private final ItemRenderer itemRenderer;

    public ItemInHandRenderer(ItemRenderer itemRenderer) { this.itemRenderer = itemRenderer; }
}
