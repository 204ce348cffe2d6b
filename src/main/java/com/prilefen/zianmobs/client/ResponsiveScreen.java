/*
 * A base screen that draws all content on a virtual canvas sized by fitViewport. render pushes a
 * translated and scaled pose, then calls renderCanvas with the mouse position converted to canvas
 * units. Mouse events are converted the same way and sent to overridable canvas hooks that default
 * to Screen's handlers. Tooltips queued during the canvas pass are drawn after the pose is popped,
 * at the physical mouse position. Subclasses must call fitViewport in init before any render or
 * input, because layout stays null until then.
 */
package com.prilefen.zianmobs.client;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.tooltip.DefaultTooltipPositioner;

/** All screen content is rendered in one coherent virtual GUI surface. */
public abstract class ResponsiveScreen extends Screen {
    /**
     * Null until fitViewport runs.
     */
    private ResponsiveLayout layout;
    private List<net.minecraft.network.chat.Component> tooltip = List.of();
    private net.minecraft.world.item.ItemStack itemTooltip;
    protected ResponsiveScreen(net.minecraft.network.chat.Component title) { super(title); }
    /** Limits the safe virtual surface without growing physical buttons beyond Minecraft's vanilla GUI scale. */
    protected final void fitViewport(int minimumWidth, int minimumHeight) {
        layout = ResponsiveLayout.fit(minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight(), minimumWidth, minimumHeight);
        // Replacing width and height makes subclass centering math in init use the virtual canvas
        // size.
        width = layout.width(); height = layout.height();
    }
    protected void renderCanvas(net.minecraft.client.gui.GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { renderWidgets(graphics, mouseX, mouseY, partialTick); }
    /**
     * Screen.render draws the widgets while the scaled pose is still active.
     */
    protected final void renderWidgets(net.minecraft.client.gui.GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { super.render(graphics, mouseX, mouseY, partialTick); }
    /** Keeps tooltips functional while the scaling pose is still active. */
    protected final void queueTooltip(List<net.minecraft.network.chat.Component> lines) { tooltip = List.copyOf(lines); }

    @Override public final void render(net.minecraft.client.gui.GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Queued tooltips are cleared each frame, so one persists only if the canvas pass queues
        // it again.
        tooltip = List.of(); itemTooltip = null;
        graphics.pose().pushPose();
        try {
            // Translate then scale, so canvas point p lands at layout.x + p * scale.
            graphics.pose().translate(layout.x(), layout.y(), 0.0D); graphics.pose().scale((float) layout.scale(), (float) layout.scale(), 1.0F);
            renderCanvas(graphics, (int) Math.floor(layout.mouseX(mouseX)), (int) Math.floor(layout.mouseY(mouseY)), partialTick);
        } finally { graphics.pose().popPose(); }
        // An item tooltip takes precedence over queued text lines; both use the unscaled mouse
        // position because the pose is already popped.
        if (itemTooltip != null) graphics.renderTooltip(font, itemTooltip, mouseX, mouseY);
        else if (!tooltip.isEmpty()) graphics.renderComponentTooltip(font, tooltip, mouseX, mouseY);
    }
    @Override public final boolean mouseClicked(double mouseX, double mouseY, int button) { return canvasMouseClicked(layout.mouseX(mouseX), layout.mouseY(mouseY), button); }
    @Override public final boolean mouseReleased(double mouseX, double mouseY, int button) { return canvasMouseReleased(layout.mouseX(mouseX), layout.mouseY(mouseY), button); }
    @Override public final void mouseMoved(double mouseX, double mouseY) { canvasMouseMoved(layout.mouseX(mouseX), layout.mouseY(mouseY)); }
    @Override public final boolean mouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // Drag deltas are divided by the scale like positions, while scroll amounts are passed
        // through unchanged.
        return canvasMouseDragged(layout.mouseX(mouseX), layout.mouseY(mouseY), button, deltaX / layout.scale(), deltaY / layout.scale());
    }
    @Override public final boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) { return canvasMouseScrolled(layout.mouseX(mouseX), layout.mouseY(mouseY), scrollX, scrollY); }
    protected boolean canvasMouseClicked(double mouseX, double mouseY, int button) { return super.mouseClicked(mouseX, mouseY, button); }
    protected boolean canvasMouseReleased(double mouseX, double mouseY, int button) { return super.mouseReleased(mouseX, mouseY, button); }
    protected boolean canvasMouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY) { return super.mouseDragged(mouseX, mouseY, button, deltaX, deltaY); }
    protected boolean canvasMouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) { return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY); }
    protected void canvasMouseMoved(double mouseX, double mouseY) { super.mouseMoved(mouseX, mouseY); }
    /** Logical scissor: keeps clipping in the same scaled coordinates as canvas drawing and input. */
    protected final void canvasScissor(net.minecraft.client.gui.GuiGraphics graphics, int left, int top, int right, int bottom) {
        // Converts canvas bounds to physical ones, flooring the start and ceiling the end so
        // partly covered pixels stay visible: at scale 0.5, right 21 becomes ceil(10.5) = 11.
        graphics.enableScissor((int) Math.floor(layout.x() + left * layout.scale()), (int) Math.floor(layout.y() + top * layout.scale()),
                (int) Math.ceil(layout.x() + right * layout.scale()), (int) Math.ceil(layout.y() + bottom * layout.scale()));
    }

    /** Always uses the default positioner, ignoring the one requested. */
    @Override public void setTooltipForNextRenderPass(List<net.minecraft.util.FormattedCharSequence> lines, net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipPositioner positioner, boolean appearance) {
        super.setTooltipForNextRenderPass(lines, DefaultTooltipPositioner.INSTANCE, appearance);
    }

    /** Queues an item tooltip, drawn after the scaled canvas. */
    protected final void queueItemTooltip(net.minecraft.world.item.ItemStack stack) { itemTooltip = stack; }
}
