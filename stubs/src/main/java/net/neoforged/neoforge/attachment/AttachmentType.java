// A stand-in for NeoForge's net.neoforged.neoforge.attachment.AttachmentType, written for this mod's tests; not NeoForge itself.
package net.neoforged.neoforge.attachment;

import com.mojang.serialization.Codec;
import java.util.function.BiPredicate;
import java.util.function.Supplier;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerPlayer;

// Data kept on a holder (an entity): its default, its save codec (null: not saved) and its client sync (null: not synced).
public class AttachmentType<T> {
    public final Supplier<T> defaultValue;
    public final Codec<T> codec;
    public final BiPredicate<Object, ServerPlayer> syncTo;
    public final StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

    private AttachmentType(Builder<T> b) { defaultValue = b.defaultValue; codec = b.codec; syncTo = b.syncTo; streamCodec = b.streamCodec; }

    public static <T> Builder<T> builder(Supplier<T> defaultValue) { return new Builder<>(defaultValue); }

    public static class Builder<T> {
        private final Supplier<T> defaultValue;
        private Codec<T> codec;
        private BiPredicate<Object, ServerPlayer> syncTo;
        private StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

        private Builder(Supplier<T> defaultValue) { this.defaultValue = defaultValue; }

        public Builder<T> serialize(Codec<T> codec) { this.codec = codec; return this; }
        public Builder<T> sync(BiPredicate<Object, ServerPlayer> to, StreamCodec<? super RegistryFriendlyByteBuf, T> codec) { syncTo = to; streamCodec = codec; return this; }
        public AttachmentType<T> build() { return new AttachmentType<>(this); }
    }
}
