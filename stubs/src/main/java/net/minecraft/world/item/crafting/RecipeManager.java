// A stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeManager, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import java.util.*;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** The recipes read from data/NS/recipe/, each decoded through its serializer's codec. */
public class RecipeManager {
    private final Map<ResourceLocation, RecipeHolder<?>> byId = new LinkedHashMap<>();

    /** Reads one recipe file; a type with no registered serializer (vanilla crafting) is skipped. Returns whether it was added. */
    public boolean load(ResourceLocation id, JsonObject json) {
        RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.get(ResourceLocation.parse(json.get("type").getAsString()));
        if (serializer == null) return false;
        Recipe<?> recipe = serializer.codec().decode(json).getOrThrow();
        byId.put(id, new RecipeHolder<>(id, recipe));
        return true;
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        List<RecipeHolder<T>> out = new ArrayList<>();
        for (RecipeHolder<?> h : byId.values()) if (h.value().getType() == type) out.add((RecipeHolder<T>) h);
        return out;
    }
}
