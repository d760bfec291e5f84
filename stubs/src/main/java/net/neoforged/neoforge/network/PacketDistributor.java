// A stand-in for NeoForge's net.neoforged.neoforge.network.PacketDistributor, written for this mod's tests; not NeoForge itself.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import standin.Game;

// One server player (standin.Game.player) and one client: a payload is encoded, decoded and handled at once.
public final class PacketDistributor {
    // Every payload delivered, in order, as the receiving side decoded it.
    public static final List<CustomPacketPayload> DELIVERED = new ArrayList<>();

    private PacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... more) {
        if (Game.player == null) return;
        deliver(payload, true, Game.player);
        for (CustomPacketPayload p : more) deliver(p, true, Game.player);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... more) {
        if (player != Game.player) return;
        toClient(payload);
        for (CustomPacketPayload p : more) toClient(p);
    }

    // The one client sees the entity when its player is that entity or in the same level.
    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload, CustomPacketPayload... more) {
        if (Game.player == null || (entity != Game.player && entity.level() != Game.player.level())) return;
        toClient(payload);
        for (CustomPacketPayload p : more) toClient(p);
    }

    private static void toClient(CustomPacketPayload payload) {
        Player client = Minecraft.getInstance().player;
        if (client != null) deliver(payload, false, client);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliver(CustomPacketPayload payload, boolean toServer, Player receiver) {
        PayloadRegistrar.Entry entry = PayloadRegistrar.REGISTERED.get(payload.type().id());
        if (entry == null) throw new IllegalStateException("payload " + payload.type().id() + " is not registered");
        if (entry.toServer() != toServer) throw new IllegalStateException("payload " + payload.type().id() + " goes the other way");
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        entry.codec().encode(buf, payload);
        CustomPacketPayload read = (CustomPacketPayload) entry.codec().decode(buf);
        if (buf.isReadable()) throw new IllegalStateException("payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
        DELIVERED.add(read);
        entry.handler().handle(read, () -> receiver);
    }
}
