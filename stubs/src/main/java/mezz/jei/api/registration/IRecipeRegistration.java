// A stand-in for JEI's mezz.jei.api.registration.IRecipeRegistration, written for this mod's tests; not JEI itself.
package mezz.jei.api.registration;

import java.util.List;
import mezz.jei.api.recipe.RecipeType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public interface IRecipeRegistration {
    <T> void addRecipes(RecipeType<T> type, List<T> recipes);
    void addItemStackInfo(ItemStack stack, Component... lines);
}
