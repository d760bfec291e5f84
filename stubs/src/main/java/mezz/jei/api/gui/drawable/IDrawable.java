// A stand-in for JEI's mezz.jei.api.gui.drawable.IDrawable, written for this mod's tests; not JEI itself.
package mezz.jei.api.gui.drawable;

import net.minecraft.client.gui.GuiGraphics;

public interface IDrawable {
    int getWidth();
    int getHeight();
    void draw(GuiGraphics gfx, int x, int y);
}
