/*
 * Starts the game and a JEI runtime, then checks what the mod's plugin registered with it: an
 * assembly category titled after the gun bench, every assembly recipe from the recipe manager with
 * its slot layout, info pages for relics and radioactive blocks, and the bench as the only
 * catalyst. The plugin keeps the runtime it was handed, which the first assertion ties to the one
 * started here.
 */
package dev.zenlara.weapons.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zenlara.weapons.bench.AssemblyRecipe;
import dev.zenlara.weapons.compat.jei.WeaponsJei;
import dev.zenlara.weapons.core.ModRegistry;

import java.util.List;

import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.standin.JeiRuntime;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.junit.jupiter.api.Test;

import standin.Game;

/** JEI finds the plugin, which lists the bench recipes in their category, the info pages and the bench as catalyst. */
class JeiTest {

    @Test
    void pluginRegistersCategoryRecipesInfoPagesAndCatalyst() throws Exception {
        Game.start();
        JeiRuntime jei = JeiRuntime.start();
        assertSame(jei, WeaponsJei.runtime);
        assertEquals("container.arsenal_of_weapons.gun_bench", jei.getCategory(WeaponsJei.ASSEMBLY).getTitle().getKey());

        List<RecipeHolder<AssemblyRecipe>> all = Game.recipes.getAllRecipesFor(ModRegistry.ASSEMBLY.get());
        List<RecipeHolder<AssemblyRecipe>> shown = jei.getRecipes(WeaponsJei.ASSEMBLY);
        assertFalse(all.isEmpty());
        // Equal sizes plus containsAll mean JEI shows exactly the recipe set, as long as no recipe
        // appears twice.
        assertEquals(all.size(), shown.size());
        assertTrue(shown.containsAll(all));
        // Each recipe lays out a slot per cost (six at most) and its result.
        for (RecipeHolder<AssemblyRecipe> recipe : shown) {
            JeiRuntime.Layout layout = jei.show(WeaponsJei.ASSEMBLY, recipe, null);
            // A recipe with eight costs lays out 6 + 1 = 7 slots; one with two costs lays out 3.
            assertEquals(Math.min(6, recipe.value().costs().size()) + 1, layout.slots.size());
            // The result slot comes last and must be an output holding the recipe's result stack.
            JeiRuntime.Slot out = layout.slots.get(layout.slots.size() - 1);
            assertEquals(RecipeIngredientRole.OUTPUT, out.role);
            assertTrue(ItemStack.matches(recipe.value().result(), out.stacks.get(0)));
        }

        // One page per relic with its own lore, and one for each radioactive block.
        ModRegistry.RELICS.forEach((key, relic) -> assertTrue(jei.info.stream().anyMatch(page -> page.stack().is(relic.get())
                && page.lines().get(1).getKey().equals("tooltip.arsenal_of_weapons.relic." + key)), key));
        for (var block : List.of(ModRegistry.RADIOACTIVE_DIRT_ITEM, ModRegistry.RADIOACTIVE_STONE_ITEM))
            assertTrue(jei.info.stream().anyMatch(page -> page.stack().is(block.get())
                    && page.lines().get(0).getKey().equals("jei.arsenal_of_weapons.radioactive")));
        // The exact count rules out extra pages: one per relic plus the two radioactive blocks.
        assertEquals(ModRegistry.RELICS.size() + 2, jei.info.size());

        List<ItemStack> catalysts = jei.catalysts.get(WeaponsJei.ASSEMBLY);
        // The bench is the only catalyst for the assembly category.
        assertEquals(1, catalysts.size());
        assertTrue(catalysts.get(0).is(ModRegistry.GUN_BENCH_ITEM.get()));
    }
}
