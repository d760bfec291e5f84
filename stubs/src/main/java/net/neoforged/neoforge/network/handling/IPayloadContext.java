// A stand-in for NeoForge's net.neoforged.neoforge.network.handling.IPayloadContext, written for this mod's tests; not NeoForge itself.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

// The receiving side's player: the ServerPlayer on the server, the LocalPlayer on the client.
public interface IPayloadContext {
    Player player();
}
