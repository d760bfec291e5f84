// A stand-in for Minecraft's net.minecraft.core.GlobalPos, written for this mod's tests; not Minecraft itself.
package net.minecraft.core;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import io.netty.buffer.ByteBuf;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/** A block position in a named dimension. */
public record GlobalPos(ResourceKey<Level> dimension, BlockPos pos) {
    /**
     * Reads and writes only JSON objects with "dimension" and "pos" keys, while Minecraft's codec
     * builds the same two fields for any DynamicOps format.
     */
    public static final Codec<GlobalPos> CODEC = Codec.of(g -> {
        JsonObject o = new JsonObject();
        o.addProperty("dimension", g.dimension.location().toString());
        o.add("pos", BlockPos.CODEC.encode(g.pos));
        return o;
    }, j -> j instanceof JsonObject o && o.has("dimension")
            ? BlockPos.CODEC.parse(o.get("pos")).map(p -> of(dim(o.get("dimension").getAsString()), p))
            : DataResult.error(() -> "not a global position: " + j));
    public static final StreamCodec<ByteBuf, GlobalPos> STREAM_CODEC = StreamCodec.of((b, g) -> {
        ByteBufCodecs.STRING_UTF8.encode(b, g.dimension.location().toString());
        b.writeLong(g.pos.asLong());
    }, b -> of(dim(ByteBufCodecs.STRING_UTF8.decode(b)), BlockPos.of(b.readLong())));

    public static GlobalPos of(ResourceKey<Level> dimension, BlockPos pos) { return new GlobalPos(dimension, pos); }

    private static ResourceKey<Level> dim(String id) { return ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(id)); }
}
