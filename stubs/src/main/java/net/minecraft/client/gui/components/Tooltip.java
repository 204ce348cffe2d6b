// Stand-in for Minecraft 1.21.1 (net.minecraft.client.gui.components.Tooltip): holds its text.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/**
 * Holds its text only; vanilla also wraps it into lines for drawing.
 */
public class Tooltip {
    private final Component message;
    private final Component narration;

    private Tooltip(Component message, Component narration) { this.message = message; this.narration = narration; }

    public static Tooltip create(Component message) { return new Tooltip(message, message); }
}
