// Stand-in for Minecraft 1.21.1 (com.mojang.blaze3d.platform.Window): frame-buffer size and GUI scale only, no GLFW.
package com.mojang.blaze3d.platform;

/**
 * Default frame buffer is 1920x1080 (so GUI scales 1..4 all fit unclamped; "auto" = 4 gives a 480x270 GUI).
 * The scale rule and the gui-scaled size rounding are vanilla's.
 */
public final class Window {
    private int framebufferWidth;
    private int framebufferHeight;
    private double guiScale = 1.0;
    private int guiScaledWidth;
    private int guiScaledHeight;

    public Window(int width, int height) { setWindowed(width, height); }

    /** Resizes the frame buffer; call {@code Minecraft.resizeDisplay()} afterwards to re-layout. */
    public void setWindowed(int width, int height) { framebufferWidth = width; framebufferHeight = height; setGuiScale(guiScale); }

    public int calculateScale(int guiScale, boolean forceUnicode) {
        int scale = 1;
        while (scale != guiScale && scale < framebufferWidth && scale < framebufferHeight
                && framebufferWidth / (scale + 1) >= 320 && framebufferHeight / (scale + 1) >= 240) scale++;
        if (forceUnicode && scale % 2 != 0) scale++;
        return scale;
    }

    public void setGuiScale(double scale) {
        guiScale = scale;
        int w = (int) (framebufferWidth / scale);
        guiScaledWidth = framebufferWidth / scale > w ? w + 1 : w;
        int h = (int) (framebufferHeight / scale);
        guiScaledHeight = framebufferHeight / scale > h ? h + 1 : h;
    }

    public double getGuiScale() { return guiScale; }
    public int getGuiScaledWidth() { return guiScaledWidth; }
    public int getGuiScaledHeight() { return guiScaledHeight; }
}
