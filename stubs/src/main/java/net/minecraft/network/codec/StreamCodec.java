// A stand-in for Minecraft's net.minecraft.network.codec.StreamCodec, written for this mod's tests; not Minecraft itself.
package net.minecraft.network.codec;

import java.util.function.BiConsumer;
import java.util.function.Function;

// Writes a value to a buffer and reads it back.
public interface StreamCodec<B, V> {
    V decode(B buf);
    void encode(B buf, V value);

    interface CodecOperation<B, S, T> { StreamCodec<B, T> apply(StreamCodec<B, S> codec); }
    interface F3<A, B, C, R> { R apply(A a, B b, C c); }
    interface F5<A, B, C, D, E, R> { R apply(A a, B b, C c, D d, E e); }

    static <B, V> StreamCodec<B, V> of(BiConsumer<B, V> encoder, Function<B, V> decoder) {
        return new StreamCodec<>() {
            public V decode(B buf) { return decoder.apply(buf); }
            public void encode(B buf, V value) { encoder.accept(buf, value); }
        };
    }

    static <B, V> StreamCodec<B, V> ofMember(BiConsumer<V, B> encoder, Function<B, V> decoder) { return of((b, v) -> encoder.accept(v, b), decoder); }

    /**
     * Encoding ignores the given value, unlike Minecraft's unit codec, which throws when it
     * differs from the fixed one.
     */
    static <B, V> StreamCodec<B, V> unit(V value) { return of((b, v) -> {}, b -> value); }

    default <O> StreamCodec<B, O> map(Function<? super V, ? extends O> to, Function<? super O, ? extends V> from) {
        return of((b, o) -> encode(b, from.apply(o)), b -> to.apply(decode(b)));
    }

    default <O> StreamCodec<B, O> apply(CodecOperation<B, V, O> operation) { return operation.apply(this); }

    /**
     * Only three- and five-field composites exist here; Minecraft has other field counts as well.
     */
    static <B, C, T1, T2, T3> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1, StreamCodec<? super B, T2> c2, Function<C, T2> g2,
            StreamCodec<? super B, T3> c3, Function<C, T3> g3, F3<T1, T2, T3, C> make) {
        return of((b, v) -> { c1.encode(b, g1.apply(v)); c2.encode(b, g2.apply(v)); c3.encode(b, g3.apply(v)); },
            b -> make.apply(c1.decode(b), c2.decode(b), c3.decode(b)));
    }

    static <B, C, T1, T2, T3, T4, T5> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1, StreamCodec<? super B, T2> c2, Function<C, T2> g2,
            StreamCodec<? super B, T3> c3, Function<C, T3> g3, StreamCodec<? super B, T4> c4, Function<C, T4> g4, StreamCodec<? super B, T5> c5, Function<C, T5> g5,
            F5<T1, T2, T3, T4, T5, C> make) {
        return of((b, v) -> { c1.encode(b, g1.apply(v)); c2.encode(b, g2.apply(v)); c3.encode(b, g3.apply(v)); c4.encode(b, g4.apply(v)); c5.encode(b, g5.apply(v)); },
            b -> { T1 a = c1.decode(b); T2 x = c2.decode(b); T3 y = c3.decode(b); T4 z = c4.decode(b); return make.apply(a, x, y, z, c5.decode(b)); });
    }
}
