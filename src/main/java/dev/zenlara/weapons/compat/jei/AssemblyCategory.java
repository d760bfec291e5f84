/*
 * Shows gun bench assembly recipes in JEI. JEI gets the size, title and icon from the getters,
 * then calls setRecipe to place the ingredient slots and draw to paint the extras over them.
 * setRecipe lays up to six costs in a three-by-two grid with the result on the right. draw adds
 * the arrow and, for tiers above 0, a coloured numeral below the grid. The icon and arrow
 * drawables are made once in the constructor and reused for every recipe.
 */
package dev.zenlara.weapons.compat.jei;

import dev.zenlara.weapons.bench.AssemblyRecipe;
import dev.zenlara.weapons.core.ModRegistry;

import java.util.Arrays;
import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableStatic;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

/** The gun bench's recipes. */
public class AssemblyCategory implements IRecipeCategory<RecipeHolder<AssemblyRecipe>> {

    /**
     * The cost grid spans x 1 to 55, the arrow starts at 64 and the output slot at 98. The tier
     * text sits at y 42, below the two 18-pixel rows.
     */
    private static final int WIDTH = 124; // inputs, arrow, output, and the tier line
    private static final int HEIGHT = 52;
    /**
     * Indexed by the clamped tier, so its six entries cover 0 to 5; index 0 is never drawn because
     * draw skips tier 0.
     */
    private static final String[] NUMERAL = { "", "I", "II", "III", "IV", "V" };
    // Blueprint ink, one colour per rank (index 0 unused).
    private static final int[] TIER_INK = { 0xFF_40_40_40, 0xFF_8A_8A_8A, 0xFF_C9_A2_27, 0xFF_2E_B3_B3,
            0xFF_7A_5B_AA, 0xFF_2F_B8_96 };

    private final IDrawable icon;
    private final IDrawableStatic arrow;

    public AssemblyCategory(IGuiHelper gui) {
        this.icon = gui.createDrawableItemLike(ModRegistry.GUN_BENCH_ITEM.get());
        this.arrow = gui.getRecipeArrow();
    }

    @Override
    public RecipeType<RecipeHolder<AssemblyRecipe>> getRecipeType() {
        return WeaponsJei.ASSEMBLY;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("container.arsenal_of_weapons.gun_bench");
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public int getWidth() {
        return WIDTH;
    }

    @Override
    public int getHeight() {
        return HEIGHT;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, RecipeHolder<AssemblyRecipe> recipe, IFocusGroup focuses) {
        AssemblyRecipe value = recipe.value();
        List<SizedIngredient> costs = value.costs();
        // Only the first six costs get slots, and any beyond that are not shown. Slot i goes to
        // column i % 3 and row i / 3; for example, i = 4 lands at (19, 19).
        for (int i = 0; i < costs.size() && i < 6; i++) {
            builder.addSlot(RecipeIngredientRole.INPUT, 1 + (i % 3) * 18, 1 + (i / 3) * 18)
                    .setStandardSlotBackground()
                    .addItemStacks(Arrays.asList(costs.get(i).getItems()));
        }
        builder.addSlot(RecipeIngredientRole.OUTPUT, 98, 10)
                .setOutputSlotBackground()
                .addItemStack(value.result());
    }

    @Override
    public void draw(RecipeHolder<AssemblyRecipe> recipe, IRecipeSlotsView slots, GuiGraphics gfx, double mx,
            double my) {
        // Drawn at the same y of 10 as the output slot, between the grid and the result.
        arrow.draw(gfx, 64, 10);
        // The recipe's tier as a numeral, clamped to 0..5; tier 0 shows nothing.
        int tier = Math.max(0, Math.min(5, recipe.value().tier()));
        // A recipe tier of 7 clamps to 5 and draws "V" in the last ink; a negative tier clamps to
        // 0 and draws nothing.
        if (tier > 0) {
            // The numeral is the translation's argument. It is drawn at (1, 42) in that tier's
            // ink, and the false turns off the text shadow.
            gfx.drawString(Minecraft.getInstance().font,
                    Component.translatable("gui.arsenal_of_weapons.tier", NUMERAL[tier]), 1, 42, TIER_INK[tier],
                    false);
        }
    }
}
