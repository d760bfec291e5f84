// A stand-in for DataFixerUpper's com.mojang.serialization.Codec, written for this mod's tests; not DataFixerUpper itself.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

// Encodes to and decodes from gson's JsonElement, the stand-in's one data format.
public interface Codec<A> {
    DataResult<A> parse(JsonElement in);
    JsonElement encode(A value);

    static <A> Codec<A> of(Function<A, JsonElement> encoder, Function<JsonElement, DataResult<A>> decoder) {
        return new Codec<>() {
            public DataResult<A> parse(JsonElement in) { return decoder.apply(in); }
            public JsonElement encode(A value) { return encoder.apply(value); }
        };
    }

    private static <A> Codec<A> primitive(String kind, Function<JsonPrimitive, Boolean> test, Function<JsonPrimitive, A> get, Function<A, JsonElement> put) {
        return of(put, j -> j instanceof JsonPrimitive p && test.apply(p) ? DataResult.success(get.apply(p)) : DataResult.error(() -> "not a " + kind + ": " + j));
    }

    Codec<Boolean> BOOL = primitive("bool", JsonPrimitive::isBoolean, JsonPrimitive::getAsBoolean, JsonPrimitive::new);
    Codec<Integer> INT = primitive("int", JsonPrimitive::isNumber, JsonPrimitive::getAsInt, JsonPrimitive::new);
    Codec<Float> FLOAT = primitive("float", JsonPrimitive::isNumber, JsonPrimitive::getAsFloat, JsonPrimitive::new);
    Codec<String> STRING = primitive("string", JsonPrimitive::isString, JsonPrimitive::getAsString, JsonPrimitive::new);

    default Codec<List<A>> listOf() {
        return of(list -> { JsonArray a = new JsonArray(); for (A x : list) a.add(encode(x)); return a; }, j -> {
            if (j == null || !j.isJsonArray()) return DataResult.error(() -> "not a list: " + j);
            List<A> out = new ArrayList<>();
            for (JsonElement e : j.getAsJsonArray()) {
                DataResult<A> r = parse(e);
                // A bad element ends the decode with that element's message and no list;
                // DataFixerUpper's list codec instead keeps the elements that did decode as a
                // partial result alongside the error.
                if (r.isError()) return DataResult.error(r::message);
                out.add(r.getOrThrow());
            }
            return DataResult.success(out);
        });
    }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return of(b -> encode(from.apply(b)), j -> parse(j).map(to));
    }

    default <B> Codec<B> comapFlatMap(Function<? super A, DataResult<B>> to, Function<? super B, ? extends A> from) {
        return of(b -> encode(from.apply(b)), j -> parse(j).flatMap(to));
    }

    default MapCodec<A> fieldOf(String name) { return field(name, false, null); }
    default MapCodec<A> optionalFieldOf(String name, A fallback) { return field(name, true, fallback); }

    private MapCodec<A> field(String name, boolean optional, A fallback) {
        Codec<A> self = this;
        return new MapCodec<>() {
            public DataResult<A> decode(JsonObject in) {
                if (!in.has(name)) return optional ? DataResult.success(fallback) : DataResult.error(() -> "missing field " + name);
                DataResult<A> r = self.parse(in.get(name));
                return r.isError() ? DataResult.error(() -> name + ": " + r.message()) : r;
            }
            public void encode(A value, JsonObject out) { if (!optional || !Objects.equals(value, fallback)) out.add(name, self.encode(value)); }
        };
    }
}
