// A stand-in for Minecraft's net.minecraft.network.chat.Style, written for this mod's tests; not Minecraft itself.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** A colour (or null) and the bold flag. */
public record Style(Integer color, boolean bold) {
    public static final Style EMPTY = new Style(null, false);

    public Style withColor(int rgb) { return new Style(rgb, bold); }
    public Style applyFormat(ChatFormatting f) { return f.color == null ? new Style(color, true) : new Style(f.color, bold); }
}
