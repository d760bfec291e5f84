// A stand-in for Minecraft's net.minecraft.client.gui.Font, written for this mod's tests; not Minecraft itself.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;

/** A fixed-width font: every character is 6 pixels wide and a line is 9 high. Text drawn in the world is kept in {@code drawn}. */
public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;
    public final List<String> drawn = new ArrayList<>();

    public enum DisplayMode { NORMAL, SEE_THROUGH }

    public int width(String text) { return text.length() * CHAR_WIDTH; }
    public int width(Component text) { return width(text.getString()); }

    public String plainSubstrByWidth(String text, int width) { return text.substring(0, Math.min(text.length(), Math.max(0, width / CHAR_WIDTH))); }

    /** Wraps at spaces so that no line is wider than the width (a single over-long word is cut). */
    public List<FormattedCharSequence> split(Component text, int width) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        int room = Math.max(1, width / CHAR_WIDTH);
        for (String para : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ")) {
                if (line.length() > 0 && line.length() + 1 + word.length() > room) { lines.add(FormattedCharSequence.forward(line.toString(), Style.EMPTY)); line.setLength(0); }
                while (word.length() > room) { lines.add(FormattedCharSequence.forward(word.substring(0, room), Style.EMPTY)); word = word.substring(room); }
                if (line.length() > 0) line.append(' ');
                line.append(word);
            }
            lines.add(FormattedCharSequence.forward(line.toString(), Style.EMPTY));
        }
        return lines;
    }

    public int drawInBatch(String text, float x, float y, int colour, boolean shadow, Matrix4f pose, MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        drawn.add(text);
        return (int) x + width(text);
    }

    public void drawInBatch8xOutline(FormattedCharSequence text, float x, float y, int colour, int outline, Matrix4f pose, MultiBufferSource buffers, int light) { drawn.add(text.text()); }
}
