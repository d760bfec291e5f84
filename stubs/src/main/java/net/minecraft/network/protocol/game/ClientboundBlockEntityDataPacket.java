// A stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket, written for this mod's tests; not Minecraft itself.
package net.minecraft.network.protocol.game;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

// A block entity's update tag, for the client's copy of it.
public class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener> {
    private final BlockPos pos;
    private final BlockEntityType<?> type;
    private final CompoundTag tag;

    private ClientboundBlockEntityDataPacket(BlockPos pos, BlockEntityType<?> type, CompoundTag tag) { this.pos = pos; this.type = type; this.tag = tag; }

    public static ClientboundBlockEntityDataPacket create(BlockEntity be) {
        return new ClientboundBlockEntityDataPacket(be.getBlockPos(), be.getType(), be.getUpdateTag(be.getLevel().registryAccess()));
    }

    // The client's block entity at pos, if it is of this type, loads the tag.
    @Override public void handle() {
        ClientLevel level = Minecraft.getInstance().level;
        BlockEntity be = level == null ? null : level.getBlockEntity(pos);
        if (be != null && be.getType() == type && !tag.isEmpty()) be.loadWithComponents(tag, level.registryAccess());
    }
}
