// A stand-in for JEI's mezz.jei.api.recipe.RecipeIngredientRole, written for this mod's tests; not JEI itself.
package mezz.jei.api.recipe;

public enum RecipeIngredientRole { INPUT, OUTPUT }
