/*
 * Computes a scale of at most 1 so a canvas of at least the minimum size fits the window. It
 * derives the virtual canvas size from that scale and centers the result, then converts physical
 * mouse positions back into canvas units.
 */
package com.prilefen.zianmobs.client;

/** Adapta una pantalla fija a cualquier ventana sin perder controles. */
public record ResponsiveLayout(double scale, int width, int height, double x, double y) {
    public static ResponsiveLayout fit(int windowWidth, int windowHeight, int minimumWidth, int minimumHeight) {
        if (windowWidth <= 0 || windowHeight <= 0 || minimumWidth <= 0 || minimumHeight <= 0) throw new IllegalArgumentException("Positive logical dimensions required");
        // A 300x200 window with a 600x400 minimum gives scale 0.5; larger windows keep 1 and
        // simply enlarge the canvas.
        double scale = Math.min(1.0, Math.min(windowWidth / (double) minimumWidth, windowHeight / (double) minimumHeight));
        // Because scale never exceeds windowWidth/minimumWidth, the floor already reaches the
        // minimum, and the offsets only center the sub-pixel rest left by flooring.
        int width = Math.max(minimumWidth, (int) Math.floor(windowWidth / scale));
        int height = Math.max(minimumHeight, (int) Math.floor(windowHeight / scale));
        return new ResponsiveLayout(scale, width, height, (windowWidth - width * scale) / 2.0, (windowHeight - height * scale) / 2.0);
    }
    /**
     * Inverse of the translate-then-scale transform, so physical = x + logical * scale.
     */
    public double mouseX(double physical) { return (physical - x) / scale; }
    public double mouseY(double physical) { return (physical - y) / scale; }
}
