// Stand-in for Minecraft 1.21.1 (com.mojang.blaze3d.platform.NativeImage): a plain RGBA array, no GL download.
package com.mojang.blaze3d.platform;

public final class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width; this.height = height; this.pixels = new int[Math.max(0, width) * Math.max(0, height)];
    }

    public int getPixelRGBA(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
        return pixels[x + y * width];
    }
    /** Nothing renders in the stand-in, so there is no texture to read: the pixels stay as they are. */
    public void downloadTexture(int level, boolean opaque) {}
    @Override public void close() { pixels = new int[0]; }
}
