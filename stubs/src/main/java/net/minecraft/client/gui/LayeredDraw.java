// A stand-in for Minecraft's net.minecraft.client.gui.LayeredDraw, written for this mod's tests; not Minecraft itself.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;

public class LayeredDraw {
    /** One HUD layer, drawn each frame. */
    public interface Layer { void render(GuiGraphics g, DeltaTracker delta); }
}
