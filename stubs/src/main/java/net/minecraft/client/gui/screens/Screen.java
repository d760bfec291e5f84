// A stand-in for Minecraft's net.minecraft.client.gui.screens.Screen, written for this mod's tests; not Minecraft itself.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

/** A screen keeps its widgets; clicks go to the widget under the mouse, keys and typed characters to the focused one. */
public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width, height;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private AbstractWidget focused;
    private boolean dragging;

    protected Screen(Component title) { this.title = title; }

    public Component getTitle() { return title; }

    /** Called by {@link Minecraft#setScreen} and on resize: takes the size and builds the widgets afresh. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    protected void init() {}

    protected void rebuildWidgets() {
        widgets.clear();
        focused = null;
        init();
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    public List<AbstractWidget> children() { return Collections.unmodifiableList(widgets); }


    public void setFocused(AbstractWidget widget) {
        if (focused != null) focused.setFocused(false);
        focused = widget;
        if (widget != null) widget.setFocused(true);
    }

    protected void setInitialFocus(AbstractWidget widget) { setFocused(widget); }

    /**
     * Minecraft checks the physical Shift keys; this stub reads the sneak key binding instead.
     */
    public static boolean hasShiftDown() { return Minecraft.getInstance().options.keyShift.isDown(); }

    public void tick() {}
    public void removed() {}
    public void onClose() { minecraft.setScreen(null); }
    public boolean isPauseScreen() { return true; }
    public boolean shouldCloseOnEsc() { return true; }

    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        renderBackground(g, mouseX, mouseY, partial);
        for (AbstractWidget w : widgets) w.render(g, mouseX, mouseY, partial);
    }

    /**
     * A flat fill stands in for Minecraft's gradient or blurred menu background.
     */
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partial) { g.fill(0, 0, width, height, 0xC0101010); }

    public boolean mouseClicked(double mx, double my, int button) {
        for (AbstractWidget w : List.copyOf(widgets)) {
            if (w.mouseClicked(mx, my, button)) {
                setFocused(w);
                dragging = button == 0;
                return true;
            }
        }
        return false;
    }

    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        return focused != null && dragging && button == 0 && focused.mouseDragged(mx, my, button, dx, dy);
    }

    public boolean mouseReleased(double mx, double my, int button) {
        if (button == 0) dragging = false;
        return focused != null && focused.mouseReleased(mx, my, button);
    }

    /**
     * Minecraft passes the scroll to the widget under the mouse; here it is always refused.
     */
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) { return false; }

    public boolean keyPressed(int key, int scan, int modifiers) {
        if (key == 256 && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        // Tab and arrow-key focus moves, which Minecraft handles here, are absent.
        return focused != null && focused.keyPressed(key, scan, modifiers);
    }

    public boolean charTyped(char c, int modifiers) { return focused != null && focused.charTyped(c, modifiers); }
}
