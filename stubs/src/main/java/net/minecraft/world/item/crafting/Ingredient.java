// A stand-in for Minecraft's net.minecraft.world.item.crafting.Ingredient, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Either one item or an item tag, as the data files give it. */
public final class Ingredient implements Predicate<ItemStack> {
    private final Item item;
    private final TagKey<Item> tag;

    private Ingredient(Item item, TagKey<Item> tag) { this.item = item; this.tag = tag; }

    public static final MapCodec<Ingredient> MAP_CODEC = new MapCodec<>() {
        public DataResult<Ingredient> decode(JsonObject in) {
            if (in.has("tag")) return DataResult.success(new Ingredient(null, TagKey.create(Registries.ITEM, ResourceLocation.parse(in.get("tag").getAsString()))));
            if (!in.has("item")) return DataResult.error(() -> "ingredient needs item or tag: " + in);
            ResourceLocation id = ResourceLocation.parse(in.get("item").getAsString());
            Item item = BuiltInRegistries.ITEM.get(id);
            return item == null ? DataResult.error(() -> "unknown item " + id) : DataResult.success(new Ingredient(item, null));
        }
        public void encode(Ingredient value, JsonObject out) {
            if (value.tag != null) out.addProperty("tag", value.tag.location().toString());
            else out.addProperty("item", BuiltInRegistries.ITEM.getKey(value.item).toString());
        }
    };

    /**
     * An empty or null stack never matches; Minecraft's empty ingredient matches an empty stack,
     * but this stub cannot hold an empty ingredient.
     */
    @Override public boolean test(ItemStack stack) {
        return stack != null && !stack.isEmpty() && (item != null ? stack.getItem() == item : BuiltInRegistries.ITEM.isIn(stack.getItem(), tag));
    }
    /**
     * Builds a fresh array on each call, where Minecraft's Ingredient caches it.
     */
    public ItemStack[] getItems() {
        List<Item> items = item != null ? List.of(item) : List.copyOf(BuiltInRegistries.ITEM.getTag(tag));
        return items.stream().map(ItemStack::new).toArray(ItemStack[]::new);
    }
}
