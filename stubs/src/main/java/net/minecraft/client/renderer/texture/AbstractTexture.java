// Stand-in for Minecraft 1.21.1 (net.minecraft.client.renderer.texture.AbstractTexture): no GL texture behind it.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    /** Binding is a no-op: there is no GL context in the stand-in. */
    public void bind() {}
    @Override public void close() {}
}
