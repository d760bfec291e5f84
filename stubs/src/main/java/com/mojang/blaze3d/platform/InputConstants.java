// A stand-in for Minecraft's com.mojang.blaze3d.platform.InputConstants, written for this mod's tests; not Minecraft itself.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public static final int KEY_B = 66, KEY_J = 74, KEY_N = 78, KEY_R = 82, KEY_SPACE = 32, KEY_LSHIFT = 340, KEY_F5 = 294;
    public static final int MOUSE_BUTTON_LEFT = 0, MOUSE_BUTTON_RIGHT = 1;

    public enum Type { KEYSYM, MOUSE }
}
