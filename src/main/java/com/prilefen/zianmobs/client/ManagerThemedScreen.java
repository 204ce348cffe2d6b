package com.prilefen.zianmobs.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** Shared look of the admin screens: a dimmed canvas, a framed panel whose header shows the title, and plain buttons. */
public abstract class ManagerThemedScreen extends ResponsiveScreen {
    protected ManagerThemedScreen(Component title) { super(title); }

    /** A button of exactly this geometry, not yet added; callers wrap it in addRenderableWidget. */
    protected Button themed(int x, int y, int width, int height, Component message, Button.OnPress onPress) { return Button.builder(message, onPress).bounds(x, y, width, height).build(); }

    /** Vanilla draws the background inside render(), after the canvas; panel() draws it instead so the frame stays visible. */
    @Override public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {}

    /** Dims the whole canvas, then draws the frame and a 20 px header with the title. */
    protected void panel(GuiGraphics g, int x, int y, int width, int height) {
        g.fill(0, 0, this.width, this.height, 0xA0000000);
        g.fill(x, y, x + width, y + height, 0xF01B1620);
        g.fill(x + 1, y + 1, x + width - 1, y + 20, 0xFF2C2233);
        g.renderOutline(x, y, width, height, 0xFFB8893A);
        g.drawString(font, font.plainSubstrByWidth(title.getString(), width - 24), x + 12, y + 7, 0xFFF2C14E);
    }
}
