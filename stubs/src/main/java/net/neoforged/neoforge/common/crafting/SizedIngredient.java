// A stand-in for NeoForge's net.neoforged.neoforge.common.crafting.SizedIngredient, written for this mod's tests; not NeoForge itself.
package net.neoforged.neoforge.common.crafting;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.Arrays;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/** An ingredient and how many of it; in data the ingredient's fields and "count" sit in one object. */
public record SizedIngredient(Ingredient ingredient, int count) {
    public static final Codec<SizedIngredient> FLAT_CODEC = Codec.of(s -> {
        JsonObject o = new JsonObject();
        Ingredient.MAP_CODEC.encode(s.ingredient, o);
        o.addProperty("count", s.count);
        return o;
    }, j -> {
        if (j == null || !j.isJsonObject()) return DataResult.error(() -> "not an object: " + j);
        JsonObject o = j.getAsJsonObject();
        int count = o.has("count") ? o.get("count").getAsInt() : 1;
        if (count < 1) return DataResult.error(() -> "count must be at least 1: " + o);
        return Ingredient.MAP_CODEC.decode(o).map(i -> new SizedIngredient(i, count));
    });
    /**
     * This stub sends the ingredient as its JSON text in one string, while NeoForge writes the
     * ingredient's network form and the count as a varint.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SizedIngredient> STREAM_CODEC = StreamCodec.of(
            (buf, s) -> ByteBufCodecs.STRING_UTF8.encode(buf, FLAT_CODEC.encode(s).toString()),
            buf -> FLAT_CODEC.parse(JsonParser.parseString(ByteBufCodecs.STRING_UTF8.decode(buf))).getOrThrow());

    public ItemStack[] getItems() {
        ItemStack[] items = ingredient.getItems();
        return Arrays.stream(items).map(s -> s.copyWithCount(count)).toArray(ItemStack[]::new);
    }
}
