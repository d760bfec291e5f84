// A stand-in for Minecraft's com.mojang.blaze3d.platform.NativeImage, written for this mod's tests; not Minecraft itself.
package com.mojang.blaze3d.platform;

import com.mojang.blaze3d.systems.RenderSystem;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

/** An image in memory: one int per pixel, ABGR as the game keeps it (red in the low byte). */
public class NativeImage implements AutoCloseable {
    public enum Format { RGBA }

    private final int width, height;
    private int[] pixels;

    /**
     * Format and zeroed are ignored: pixels start at zero in a Java array, where Minecraft
     * allocates native memory.
     */
    public NativeImage(Format format, int width, int height, boolean zeroed) {
        this.width = width; this.height = height; this.pixels = new int[width * height];
    }

    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage img = ImageIO.read(in);
        if (img == null) throw new IOException("not an image");
        NativeImage out = new NativeImage(Format.RGBA, img.getWidth(), img.getHeight(), false);
        for (int y = 0; y < out.height; y++)
            for (int x = 0; x < out.width; x++) {
                int argb = img.getRGB(x, y);
                out.setPixelRGBA(x, y, argb & 0xFF00FF00 | argb >> 16 & 255 | (argb & 255) << 16);
            }
        return out;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public void setPixelRGBA(int x, int y, int abgr) { pixels()[index(x, y)] = abgr; }
    public void upload(int level, int x, int y, int fromX, int fromY, int w, int h, boolean blur, boolean clamp, boolean mipmap, boolean autoClose) { RenderSystem.assertGl(); }
    public void close() { pixels = null; }

    private int[] pixels() {
        if (pixels == null) throw new IllegalStateException("image is closed");
        return pixels;
    }
    private int index(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) throw new IllegalArgumentException("pixel " + x + "," + y + " outside " + width + "x" + height);
        return x + y * width;
    }
}
