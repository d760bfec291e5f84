// A stand-in for Minecraft's com.mojang.blaze3d.vertex.BufferBuilder, written for this mod's tests; not Minecraft itself.
package com.mojang.blaze3d.vertex;

/** Takes vertices and draws nothing: it counts them and keeps the last one's position, colour and light. */
public class BufferBuilder implements VertexConsumer {
    public int vertices, color, light;
    public final float[] last = new float[3];

    public VertexConsumer addVertex(float x, float y, float z) {
        vertices++; last[0] = x; last[1] = y; last[2] = z;
        return this;
    }
    public VertexConsumer setColor(int r, int g, int b, int a) { color = (a & 255) << 24 | (r & 255) << 16 | (g & 255) << 8 | b & 255; return this; }
    public VertexConsumer setUv(float u, float v) { return this; }
    public VertexConsumer setOverlay(int overlay) { return this; }
    public VertexConsumer setLight(int light) { this.light = light; return this; }
    public VertexConsumer setNormal(float x, float y, float z) { return this; }
}
