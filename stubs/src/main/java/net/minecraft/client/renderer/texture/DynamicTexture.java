// A stand-in for Minecraft's net.minecraft.client.renderer.texture.DynamicTexture, written for this mod's tests; not Minecraft itself.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

/** A texture painted in code; it keeps its image in memory. */
public class DynamicTexture extends AbstractTexture {
    private final NativeImage pixels;

    public DynamicTexture(NativeImage pixels) { this.pixels = pixels; }
}
