// A stand-in for Minecraft's com.mojang.blaze3d.platform.TextureUtil, written for this mod's tests; not Minecraft itself.
package com.mojang.blaze3d.platform;

import com.mojang.blaze3d.systems.RenderSystem;

public class TextureUtil {
    public static void prepareImage(int id, int maxLevel, int width, int height) { RenderSystem.assertGl(); }
}
