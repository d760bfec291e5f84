/*
 * Registers the mod with JEI; the @JeiPlugin annotation lets JEI find it. JEI calls the
 * registration hooks, and this plugin adds the assembly category, the bench recipes, the relic and
 * radioactive block info pages, and the gun bench as catalyst. All three assembly registrations
 * share the ASSEMBLY type. When the runtime is ready, it is kept in a static field for other code
 * to reach.
 */
package dev.zenlara.weapons.compat.jei;

import dev.zenlara.weapons.ArsenalOfWeapons;
import dev.zenlara.weapons.bench.AssemblyRecipe;
import dev.zenlara.weapons.core.ModRegistry;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

/** The gun bench's recipes and info pages for relics and radioactive blocks, in JEI. */
@JeiPlugin
public class WeaponsJei implements IModPlugin {

    /**
     * The same key joins the category, its recipes and its catalyst, and
     * AssemblyCategory.getRecipeType returns it.
     */
    public static final RecipeType<RecipeHolder<AssemblyRecipe>> ASSEMBLY = RecipeType
            .createRecipeHolderType(ArsenalOfWeapons.id("assembly"));

    /** JEI's runtime, once it is available. */
    public static IJeiRuntime runtime;

    @Override
    public ResourceLocation getPluginUid() {
        return ArsenalOfWeapons.id("jei");
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        registration.addRecipeCategories(new AssemblyCategory(registration.getJeiHelpers().getGuiHelper()));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // Recipes come from the client's level, when one is loaded.
        if (Minecraft.getInstance().level != null) {
            // With no client level at registration time, no assembly recipes are added, though the
            // info pages still are.
            registration.addRecipes(ASSEMBLY, AssemblyRecipe.all(Minecraft.getInstance().level));
        }
        // An info page for each relic, with its own lore line.
        ModRegistry.RELICS.forEach((key, item) -> registration.addItemStackInfo(new ItemStack(item.get()),
                Component.translatable("tooltip.arsenal_of_weapons.relic"),
                Component.translatable("tooltip.arsenal_of_weapons.relic." + key)
                        .withStyle(ChatFormatting.DARK_GRAY)));
        // An info page for the radioactive blocks.
        for (ItemStack stack : new ItemStack[] {
                new ItemStack(ModRegistry.RADIOACTIVE_DIRT_ITEM.get()),
                new ItemStack(ModRegistry.RADIOACTIVE_STONE_ITEM.get()) }) {
            // Both radioactive blocks get the same single-line page under one translation key.
            registration.addItemStackInfo(stack, Component.translatable("jei.arsenal_of_weapons.radioactive"));
        }
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // Lists the gun bench item as the block that crafts ASSEMBLY recipes.
        registration.addRecipeCatalyst(ModRegistry.GUN_BENCH_ITEM.get(), ASSEMBLY);
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
        // Null until JEI calls this hook, so readers of the static field must check for null
        // first.
        runtime = jeiRuntime;
    }
}
