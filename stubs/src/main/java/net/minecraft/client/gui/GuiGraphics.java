// Stand-in for Minecraft 1.21.1 (net.minecraft.client.gui.GuiGraphics): keeps the pose and scissor state, draws nothing.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final Minecraft minecraft;
    private final MultiBufferSource.BufferSource bufferSource;
    private final PoseStack pose = new PoseStack();
    private final Deque<int[]> scissors = new ArrayDeque<>();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    public PoseStack pose() { return pose; }

    /**
     * Vanilla intersects the new rectangle with the enclosing scissor before pushing it; this stub
     * pushes the raw rectangle, so a nested scissor can reach outside its parent.
     */
    public void enableScissor(int minX, int minY, int maxX, int maxY) { scissors.push(new int[]{minX, minY, maxX, maxY}); }
    public boolean containsPointInScissor(int x, int y) {
        int[] r = scissors.peek();
        return r == null || x >= r[0] && x < r[2] && y >= r[1] && y < r[3];
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {}
    public void renderOutline(int x, int y, int width, int height, int color) {}

    /** Text draws return the x after the text, like vanilla. */
    public int drawString(Font font, String text, int x, int y, int color) { return x + font.width(text); }
    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) { return x + font.width(text); }
    public void drawCenteredString(Font font, String text, int x, int y, int color) {}
    public void drawWordWrap(Font font, FormattedText text, int x, int y, int lineWidth, int color) {}

    public void renderItem(ItemStack stack, int x, int y) {}
    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {}
    public void renderComponentTooltip(Font font, List<Component> tooltipLines, int mouseX, int mouseY) {}
}
