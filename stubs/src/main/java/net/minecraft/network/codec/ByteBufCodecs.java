// A stand-in for Minecraft's net.minecraft.network.codec.ByteBufCodecs, written for this mod's tests; not Minecraft itself.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.FriendlyByteBuf;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::putVarInt, FriendlyByteBuf::takeVarInt);
    /**
     * No length limit is checked, unlike Minecraft's STRING_UTF8, which rejects strings over 32767
     * characters.
     */
    StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of((b, s) -> {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        FriendlyByteBuf.putVarInt(b, bytes.length);
        b.writeBytes(bytes);
    }, b -> b.readCharSequence(FriendlyByteBuf.takeVarInt(b), StandardCharsets.UTF_8).toString());

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() { return list(Integer.MAX_VALUE); }

    // A count, then each element; a list longer than max fails both ways.
    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int max) {
        return element -> StreamCodec.of((b, list) -> {
            // Exceeding max throws IllegalArgumentException here, where Minecraft throws
            // EncoderException or DecoderException.
            if (list.size() > max) throw new IllegalArgumentException("list of " + list.size() + " over " + max);
            FriendlyByteBuf.putVarInt(b, list.size());
            for (V v : list) element.encode(b, v);
        }, b -> {
            int n = FriendlyByteBuf.takeVarInt(b);
            if (n > max) throw new IllegalArgumentException("list of " + n + " over " + max);
            List<V> out = new ArrayList<>(Math.min(n, 65536));
            for (int i = 0; i < n; i++) out.add(element.decode(b));
            return out;
        });
    }
}
