// Stand-in for Minecraft 1.21.1 (com.mojang.blaze3d.vertex.VertexConsumer): accepts vertices, draws nothing.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    /** A consumer that discards everything (the stand-in renders nothing). */
    VertexConsumer NOOP = new VertexConsumer() {
        @Override public VertexConsumer addVertex(float x, float y, float z) { return this; }
        @Override public VertexConsumer setColor(int red, int green, int blue, int alpha) { return this; }
        @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }
    };

    VertexConsumer addVertex(float x, float y, float z);
    VertexConsumer setColor(int red, int green, int blue, int alpha);
    VertexConsumer setNormal(float x, float y, float z);
}
