// A stand-in for DataFixerUpper's com.mojang.serialization.MapCodec, written for this mod's tests; not DataFixerUpper itself.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;

// Reads and writes some fields of one JSON object (the stand-in's only data format).
public interface MapCodec<A> {
    DataResult<A> decode(JsonObject in);
    void encode(A value, JsonObject out);

    default <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) { return new RecordCodecBuilder<>(this, getter); }

    default Codec<A> codec() {
        return Codec.of(a -> { JsonObject o = new JsonObject(); encode(a, o); return o; },
            j -> j != null && j.isJsonObject() ? decode(j.getAsJsonObject()) : DataResult.error(() -> "not an object: " + j));
    }
}
