// A stand-in for Minecraft's net.minecraft.util.FormattedCharSequence, written for this mod's tests; not Minecraft itself.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** Text as the font draws it; the stand-in's font keeps the characters and drops the style. */
public interface FormattedCharSequence {
    String text();

    static FormattedCharSequence forward(String s, Style style) {
        return new FormattedCharSequence() {
            public String text() { return s; }
        };
    }
}
