// A stand-in for DataFixerUpper's com.mojang.serialization.codecs.RecordCodecBuilder, written for this mod's tests; not DataFixerUpper itself.
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import java.util.function.Function;

// One field of a record: its MapCodec and how to read it from the record.
public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> field;
    private final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> field, Function<O, F> getter) { this.field = field; this.getter = getter; }

    public static <O> Codec<O> create(Function<Instance<O>, MapCodec<O>> builder) { return mapCodec(builder).codec(); }
    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, MapCodec<O>> builder) { return builder.apply(new Instance<>()); }

    public interface F3<A, B, C, R> { R apply(A a, B b, C c); }
    public interface F5<A, B, C, D, E, R> { R apply(A a, B b, C c, D d, E e); }

    public static final class Instance<O> {
        /**
         * Only three- and five-field groups exist in this stub; DataFixerUpper's Instance offers
         * group for one up to sixteen fields.
         */
        public <A, B, C> P3<O, A, B, C> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c) { return new P3<>(a, b, c); }
        public <A, B, C, D, E> P5<O, A, B, C, D, E> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c,
                RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e) { return new P5<>(a, b, c, d, e); }
    }

    @SuppressWarnings("unchecked")
    public record P3<O, A, B, C>(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c) {
        /**
         * The instance argument is ignored here, unlike DataFixerUpper, where it is the
         * applicative that combines the fields.
         */
        public MapCodec<O> apply(Instance<O> instance, F3<A, B, C, O> make) { return build(v -> make.apply((A) v[0], (B) v[1], (C) v[2]), a, b, c); }
    }

    @SuppressWarnings("unchecked")
    public record P5<O, A, B, C, D, E>(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e) {
        public MapCodec<O> apply(Instance<O> instance, F5<A, B, C, D, E, O> make) {
            return build(v -> make.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4]), a, b, c, d, e);
        }
    }

    @SafeVarargs
    private static <O> MapCodec<O> build(Function<Object[], O> make, RecordCodecBuilder<O, ?>... fields) {
        return new MapCodec<>() {
            public DataResult<O> decode(JsonObject in) {
                Object[] values = new Object[fields.length];
                for (int i = 0; i < fields.length; i++) {
                    DataResult<?> r = fields[i].field.decode(in);
                    if (r.isError()) return DataResult.error(r::message);
                    values[i] = r.getOrThrow();
                }
                return DataResult.success(make.apply(values));
            }
            public void encode(O value, JsonObject out) { for (RecordCodecBuilder<O, ?> f : fields) f.put(value, out); }
        };
    }

    private void put(O value, JsonObject out) { field.encode(getter.apply(value), out); }
}
