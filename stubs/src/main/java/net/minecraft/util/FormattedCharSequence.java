// A stand-in for Minecraft's net.minecraft.util.FormattedCharSequence, written for this mod's tests; not Minecraft itself.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** Text with one style, as the font draws it. */
public interface FormattedCharSequence {
    String text();
    Style style();

    static FormattedCharSequence forward(String s, Style style) {
        return new FormattedCharSequence() {
            public String text() { return s; }
            public Style style() { return style; }
        };
    }
}
