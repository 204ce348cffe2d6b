/*
 * Asks a yes/no question in a small centred panel and reports the answer through the callback:
 * Confirmar gives true, while Cancelar and Esc give false.
 */
package com.prilefen.zianmobs.client;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Yes/no dialog. It never changes the screen itself: the callback decides where to go. */
public final class ManagerConfirmScreen extends ManagerThemedScreen {
    private final Consumer<Boolean> callback;
    private final Component message;
    private int left, top, w, h;

    public ManagerConfirmScreen(Consumer<Boolean> callback, Component title, Component message) { super(title); this.callback = callback; this.message = message; }

    @Override protected void init() {
        fitViewport(600, 360);
        w = 380; h = 170; left = (width - w) / 2; top = (height - h) / 2;
        // Two buttons of (380 - 36) / 2 = 172 px each, 12 px from the edges and from each other.
        addRenderableWidget(themed(left + 12, top + h - 32, (w - 36) / 2, 20, Component.literal("Confirmar"), b -> callback.accept(true)));
        addRenderableWidget(themed(left + 24 + (w - 36) / 2, top + h - 32, (w - 36) / 2, 20, Component.literal("Cancelar"), b -> callback.accept(false)));
    }

    /** Esc answers no, as vanilla confirm screens do. */
    @Override public void onClose() { callback.accept(false); }

    @Override protected void renderCanvas(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        panel(g, left, top, w, h);
        int y = top + 34;
        // The message wraps at the panel width minus margins, 356 px, with 11 px between lines.
        for (FormattedCharSequence line : font.split(message, w - 24)) { g.drawString(font, line, left + 12, y, 0xFFDDDDDD); y += 11; }
        renderWidgets(g, mouseX, mouseY, partialTick);
    }
}
