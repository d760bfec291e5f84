// A stand-in for JEI's mezz.jei.api.registration.IRecipeCatalystRegistration, written for this mod's tests; not JEI itself.
package mezz.jei.api.registration;

import mezz.jei.api.recipe.RecipeType;
import net.minecraft.world.level.ItemLike;

public interface IRecipeCatalystRegistration {
    void addRecipeCatalyst(ItemLike item, RecipeType<?>... types);
}
