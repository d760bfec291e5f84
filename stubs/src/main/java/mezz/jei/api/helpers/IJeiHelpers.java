// A stand-in for JEI's mezz.jei.api.helpers.IJeiHelpers, written for this mod's tests; not JEI itself.
package mezz.jei.api.helpers;

public interface IJeiHelpers {
    IGuiHelper getGuiHelper();
}
