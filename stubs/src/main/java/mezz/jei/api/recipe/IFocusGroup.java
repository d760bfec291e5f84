// A stand-in for JEI's mezz.jei.api.recipe.IFocusGroup, written for this mod's tests; not JEI itself.
package mezz.jei.api.recipe;

/** The ingredients the player is looking up; the stand-in runtime passes an empty group. */
public interface IFocusGroup {
}
