// A stand-in for JEI's mezz.jei.api.gui.builder.IRecipeSlotBuilder, written for this mod's tests; not JEI itself.
package mezz.jei.api.gui.builder;

import java.util.List;
import net.minecraft.world.item.ItemStack;

public interface IRecipeSlotBuilder {
    IRecipeSlotBuilder setStandardSlotBackground();
    IRecipeSlotBuilder setOutputSlotBackground();
    IRecipeSlotBuilder addItemStacks(List<ItemStack> stacks);
    IRecipeSlotBuilder addItemStack(ItemStack stack);
}
