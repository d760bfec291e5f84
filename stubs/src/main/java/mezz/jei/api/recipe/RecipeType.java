// A stand-in for JEI's mezz.jei.api.recipe.RecipeType, written for this mod's tests; not JEI itself.
package mezz.jei.api.recipe;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;

/** Names a kind of recipe shown in JEI; equal when uid and class are. */
public record RecipeType<T>(ResourceLocation getUid, Class<? extends T> getRecipeClass) {
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static <R extends Recipe<?>> RecipeType<RecipeHolder<R>> createRecipeHolderType(ResourceLocation uid) {
        return new RecipeType<>(uid, (Class) RecipeHolder.class);
    }
}
