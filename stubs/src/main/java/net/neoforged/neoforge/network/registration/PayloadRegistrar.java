// A stand-in for NeoForge's net.neoforged.neoforge.network.registration.PayloadRegistrar, written for this mod's tests; not NeoForge itself.
package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

// Records each payload type with its codec, handler and direction, for PacketDistributor.
public class PayloadRegistrar {
    public record Entry<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toServer) {}

    /**
     * One public static map for the whole JVM, which NeoForge's registrar does not expose;
     * PacketDistributor reads it to find each payload's codec, handler and direction.
     */
    public static final Map<ResourceLocation, Entry<?>> REGISTERED = new ConcurrentHashMap<>();

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(new Entry<>(type, codec, handler, true));
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(new Entry<>(type, codec, handler, false));
    }

    private PayloadRegistrar add(Entry<?> entry) {
        if (REGISTERED.putIfAbsent(entry.type().id(), entry) != null) throw new IllegalStateException("payload " + entry.type().id() + " registered twice");
        return this;
    }
}
