// A stand-in for Minecraft's net.minecraft.client.renderer.LightTexture, written for this mod's tests; not Minecraft itself.
package net.minecraft.client.renderer;

public class LightTexture {
    public static final int FULL_BRIGHT = pack(15, 15);

    /** Block light in bits 4-7, sky light in bits 20-23. */
    public static int pack(int block, int sky) { return block << 4 | sky << 20; }
}
