// A stand-in for JEI's mezz.jei.api.gui.drawable.IDrawableStatic, written for this mod's tests; not JEI itself.
package mezz.jei.api.gui.drawable;

public interface IDrawableStatic extends IDrawable {
}
