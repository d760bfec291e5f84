// A stand-in for JEI's mezz.jei.api.helpers.IGuiHelper, written for this mod's tests; not JEI itself.
package mezz.jei.api.helpers;

import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableStatic;
import net.minecraft.world.level.ItemLike;

public interface IGuiHelper {
    IDrawable createDrawableItemLike(ItemLike item);
    IDrawableStatic getRecipeArrow();
}
