/*
 * A data-driven assembly recipe that vanilla recipe lookup never matches. A caller gets the sorted
 * list from all, checks affordable, then calls pay to take each cost straight out of the player's
 * main inventory, and assemble hands back a copy of the result. Creative-build players skip both
 * the check and the payment. The nested Serializer reads recipes from JSON with defaults and sends
 * them to clients over the network.
 */
package dev.zenlara.weapons.bench;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zenlara.weapons.core.ModRegistry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

/**
 * Assembly recipe, paid for from the player's inventory through {@link #pay}.
 *
 * <p>It never matches a crafting input and is marked special via {@link #isSpecial}; its
 * ingredients are listed in {@link #costs}.</p>
 */
public record AssemblyRecipe(
        String tab, int tier, int order, List<SizedIngredient> costs, ItemStack result
) implements Recipe<RecipeInput> {

    /**
     * These are the known tab names. all sorts recipes by their position in this order, so an
     * unknown tab gets index -1 and sorts ahead of GUNS.
     */
    public static final String GUNS = "guns", PARTS = "parts", AMMO = "ammo",
            MISSILES = "missiles", ATTACHMENTS = "attachments";

    public static List<RecipeHolder<AssemblyRecipe>> all(Level level) {
        // The recipes are copied into a new list before sorting, so the manager's own collection
        // is left as it is.
        List<RecipeHolder<AssemblyRecipe>> list = new ArrayList<>(
                level.getRecipeManager().getAllRecipesFor(ModRegistry.ASSEMBLY.get()));
        // Recipes sort by tab, then by order, then by the id text as a tie-breaker, so the result
        // is deterministic. For example, two GUNS recipes with order 0 fall back to alphabetical
        // id.
        list.sort(Comparator
                .comparing((RecipeHolder<AssemblyRecipe> recipe) -> List.of(
                        GUNS, PARTS, AMMO, MISSILES, ATTACHMENTS).indexOf(recipe.value().tab))
                .thenComparingInt(recipe -> recipe.value().order)
                .thenComparing(recipe -> recipe.id().toString()));
        return list;
    }

    /**
     * Sums the counts of every stack the ingredient accepts across inventory.items; for example,
     * matching stacks of 40 and 30 give 70.
     */
    public static int held(Inventory inventory, SizedIngredient cost) {
        int total = 0;
        for (ItemStack stack : inventory.items) {
            if (cost.ingredient().test(stack)) {
                total += stack.getCount();
            }
        }
        return total;
    }

    public boolean affordable(Player player) {
        if (player.getAbilities().instabuild) {
            return true;
        }
        // Returns false at the first cost the inventory falls short of.
        for (SizedIngredient cost : costs) {
            if (held(player.getInventory(), cost) < cost.count()) {
                return false;
            }
        }
        return true;
    }

    /** Deducts {@link #costs} from the player, greedily across slots. */
    public void pay(Player player) {
        if (player.getAbilities().instabuild) {
            return;
        }
        for (SizedIngredient cost : costs) {
            // Takes from matching slots in inventory order until owed reaches zero. For example,
            // owing 5 with stacks of 3 and 4 takes 3 and then 2, leaving 2. A shortfall ends the
            // loop with owed still above zero and raises no error, so affordable is the check.
            int owed = cost.count();
            for (ItemStack stack : player.getInventory().items) {
                if (owed <= 0) {
                    break;
                }
                if (!cost.ingredient().test(stack)) {
                    continue;
                }
                int taken = Math.min(owed, stack.getCount());
                stack.shrink(taken);
                owed -= taken;
            }
        }
    }

    @Override
    public boolean matches(RecipeInput input, Level level) {
        // Always false, so vanilla's matching never picks this recipe for any input.
        return false;
    }

    @Override
    public ItemStack assemble(RecipeInput input, HolderLookup.Provider registries) {
        // Returns a copy, so changes to the returned stack leave the stored result alone;
        // getResultItem hands out the stored stack itself.
        return result.copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return true;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result;
    }

    @Override
    public boolean isSpecial() {
        // Being special keeps the recipe out of the vanilla recipe book.
        return true;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRegistry.ASSEMBLY_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return ModRegistry.ASSEMBLY.get();
    }

    public static class Serializer implements RecipeSerializer<AssemblyRecipe> {

        /**
         * tab, tier and order are optional and default to GUNS, 0 and 0. ingredients and result
         * are required.
         */
        private static final MapCodec<AssemblyRecipe> CODEC = RecordCodecBuilder.mapCodec(recipe -> recipe.group(
                Codec.STRING.optionalFieldOf("tab", GUNS).forGetter(AssemblyRecipe::tab),
                Codec.INT.optionalFieldOf("tier", 0).forGetter(AssemblyRecipe::tier),
                Codec.INT.optionalFieldOf("order", 0).forGetter(AssemblyRecipe::order),
                SizedIngredient.FLAT_CODEC.listOf().fieldOf("ingredients").forGetter(AssemblyRecipe::costs),
                ItemStack.STRICT_CODEC.fieldOf("result").forGetter(AssemblyRecipe::result)
        ).apply(recipe, AssemblyRecipe::new));

        /**
         * The pairs must keep the record constructor's parameter order, because composite passes
         * the decoded values to AssemblyRecipe::new in this order.
         */
        private static final StreamCodec<RegistryFriendlyByteBuf, AssemblyRecipe> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8, AssemblyRecipe::tab,
                        ByteBufCodecs.VAR_INT, AssemblyRecipe::tier,
                        ByteBufCodecs.VAR_INT, AssemblyRecipe::order,
                        SizedIngredient.STREAM_CODEC.apply(ByteBufCodecs.list()), AssemblyRecipe::costs,
                        ItemStack.STREAM_CODEC, AssemblyRecipe::result,
                        AssemblyRecipe::new);

        @Override
        public MapCodec<AssemblyRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, AssemblyRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
