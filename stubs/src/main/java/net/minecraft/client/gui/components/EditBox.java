// A stand-in for Minecraft's net.minecraft.client.gui.components.EditBox, written for this mod's tests; not Minecraft itself.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A one-line text field; typing adds at the end and Backspace takes from the end. Each change that passes the filter reaches the responder. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Predicate<String> filter = s -> true;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() { return value; }
    public void setMaxLength(int maxLength) { this.maxLength = maxLength; if (value.length() > maxLength) change(value.substring(0, maxLength)); }
    public void setFilter(Predicate<String> filter) { this.filter = filter; }

    /**
     * Minecraft's setValue calls the responder even when the text is unchanged; here change skips
     * it.
     */
    public void setValue(String text) { if (filter.test(text)) change(text.length() > maxLength ? text.substring(0, maxLength) : text); }

    private void change(String text) {
        if (text.equals(value)) return;
        value = text;
        if (responder != null) responder.accept(text);
    }

    public void insertText(String text) {
        String next = value + text;
        // Text too long is rejected whole, where Minecraft inserts at the cursor and cuts the text
        // to fit.
        if (next.length() <= maxLength && filter.test(next)) change(next);
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!active || !isFocused() || c < ' ' || c == 127) return false;
        insertText(String.valueOf(c));
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        if (!active || !isFocused() || key != 259 || value.isEmpty()) return false;
        String next = value.substring(0, value.length() - 1);
        if (filter.test(next)) change(next);
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mx, int my, float partial) {
        g.fill(x - 1, y - 1, x + width + 1, y + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.fill(x, y, x + width, y + height, 0xFF000000);
        g.drawString(font, font.plainSubstrByWidth(value, width - 8), x + 4, y + (height - 8) / 2, active ? 0xFFE0E0E0 : 0xFF707070, true);
    }
}
