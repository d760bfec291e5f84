// A stand-in for Minecraft's net.minecraft.client.renderer.RenderBuffers, written for this mod's tests; not Minecraft itself.
package net.minecraft.client.renderer;

public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    public MultiBufferSource.BufferSource bufferSource() { return bufferSource; }
}
