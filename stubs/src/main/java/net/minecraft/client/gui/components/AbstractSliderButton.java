// A stand-in for Minecraft's net.minecraft.client.gui.components.AbstractSliderButton, written for this mod's tests; not Minecraft itself.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A slider holding a value from 0 to 1; clicking or dragging sets it from the mouse, the arrow keys step it. */
public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();
    protected abstract void applyValue();

    private void setValue(double to) {
        double was = value;
        value = Math.max(0, Math.min(1, to));
        if (was != value) applyValue();
        updateMessage();
    }

    private void setFromMouse(double mx) { setValue((mx - (x + 4)) / (width - 8)); }

    @Override
    public void onClick(double mx, double my) { setFromMouse(mx); }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (!active || button != 0) return false;
        setFromMouse(mx);
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        if (!active || !isFocused() || (key != 262 && key != 263)) return false;
        setValue(value + (key == 263 ? -1.0 : 1.0) / (width - 8));
        return true;
    }

    /**
     * Flat fills stand where Minecraft draws the slider's sprites, so only the fill count and text
     * can be checked.
     */
    @Override
    protected void renderWidget(GuiGraphics g, int mx, int my, float partial) {
        g.fill(x, y, x + width, y + height, 0xFF3F3F3F);
        int at = x + (int) (value * (width - 8));
        g.fill(at, y, at + 8, y + height, active ? 0xFFC0C0C0 : 0xFF707070);
        g.drawCenteredString(Minecraft.getInstance().font, getMessage(), x + width / 2, y + (height - 8) / 2, active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }
}
