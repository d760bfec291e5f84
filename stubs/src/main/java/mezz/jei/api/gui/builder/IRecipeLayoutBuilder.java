// A stand-in for JEI's mezz.jei.api.gui.builder.IRecipeLayoutBuilder, written for this mod's tests; not JEI itself.
package mezz.jei.api.gui.builder;

import mezz.jei.api.recipe.RecipeIngredientRole;

public interface IRecipeLayoutBuilder {
    IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y);
}
