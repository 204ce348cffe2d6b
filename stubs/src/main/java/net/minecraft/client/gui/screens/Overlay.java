// Stand-in for Minecraft 1.21.1 (net.minecraft.client.gui.screens.Overlay): a loading overlay marker; draws nothing.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Renderable;

public abstract class Overlay implements Renderable {
}
