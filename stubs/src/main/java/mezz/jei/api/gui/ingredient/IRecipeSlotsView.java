// A stand-in for JEI's mezz.jei.api.gui.ingredient.IRecipeSlotsView, written for this mod's tests; not JEI itself.
package mezz.jei.api.gui.ingredient;

/** The laid-out slots of a recipe being drawn. */
public interface IRecipeSlotsView {
}
