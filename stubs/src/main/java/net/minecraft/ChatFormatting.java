// A stand-in for Minecraft's net.minecraft.ChatFormatting, written for this mod's tests; not Minecraft itself.
package net.minecraft;

public enum ChatFormatting {
    DARK_GREEN(0x00AA00), DARK_RED(0xAA0000), GOLD(0xFFAA00), GRAY(0xAAAAAA), DARK_GRAY(0x555555), BLUE(0x5555FF),
    GREEN(0x55FF55), AQUA(0x55FFFF), RED(0xFF5555), YELLOW(0xFFFF55), BOLD(null);

    public final Integer color;

    ChatFormatting(Integer color) { this.color = color; }
}
