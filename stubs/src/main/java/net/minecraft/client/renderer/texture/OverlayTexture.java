// A stand-in for Minecraft's net.minecraft.client.renderer.texture.OverlayTexture, written for this mod's tests; not Minecraft itself.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    /** No hurt tint (u 0) and no white flash (v 10), packed u | v << 16. */
    public static final int NO_OVERLAY = 10 << 16;
}
