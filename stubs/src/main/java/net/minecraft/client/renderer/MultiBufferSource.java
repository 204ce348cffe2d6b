// Stand-in for Minecraft 1.21.1 (net.minecraft.client.renderer.MultiBufferSource): buffers that discard all vertices.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    /** The stand-in's only source: every buffer is VertexConsumer.NOOP. */
    class BufferSource implements MultiBufferSource {
        public BufferSource() {}

        @Override public VertexConsumer getBuffer(RenderType renderType) { return VertexConsumer.NOOP; }
        public void endBatch(RenderType renderType) {}
    }
}
