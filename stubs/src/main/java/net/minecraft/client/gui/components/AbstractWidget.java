// A stand-in for Minecraft's net.minecraft.client.gui.components.AbstractWidget, written for this mod's tests; not Minecraft itself.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A box on a screen with a message; a left click inside it, while active and visible, reaches {@link #onClick}. */
public abstract class AbstractWidget {
    public boolean active = true, visible = true;
    protected int x, y, width, height;
    private Component message;
    private boolean focused;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x; this.y = y; this.width = width; this.height = height; this.message = message;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public Component getMessage() { return message; }
    public void setMessage(Component message) { this.message = message; }
    public boolean isFocused() { return focused; }
    public void setFocused(boolean focused) { this.focused = focused; }

    /**
     * Minecraft also requires the widget to be active here; this stub checks only visibility.
     */
    public boolean isMouseOver(double mx, double my) { return visible && mx >= x && my >= y && mx < x + width && my < y + height; }

    public void render(GuiGraphics g, int mx, int my, float partial) { if (visible) renderWidget(g, mx, my, partial); }

    protected abstract void renderWidget(GuiGraphics g, int mx, int my, float partial);

    public void onClick(double mx, double my) {}

    /**
     * Minecraft also plays the click sound before onClick; no sound is played here.
     */
    public boolean mouseClicked(double mx, double my, int button) {
        if (!active || button != 0 || !isMouseOver(mx, my)) return false;
        onClick(mx, my);
        return true;
    }

    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) { return false; }
    public boolean mouseReleased(double mx, double my, int button) { return false; }
    public boolean keyPressed(int key, int scan, int modifiers) { return false; }
    public boolean charTyped(char c, int modifiers) { return false; }
}
