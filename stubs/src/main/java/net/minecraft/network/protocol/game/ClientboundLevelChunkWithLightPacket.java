// A stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket, written for this mod's tests; not Minecraft itself.
package net.minecraft.network.protocol.game;

import java.util.BitSet;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ThreadedLevelLightEngine;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

// A whole chunk for the client: its blocks, then its block entities' update tags.
public class ClientboundLevelChunkWithLightPacket implements Packet<ClientGamePacketListener> {
    private final LevelChunk chunk;

    /**
     * The light engine and both bit sets are ignored, so no light data reaches the client, unlike
     * Minecraft's packet.
     */
    public ClientboundLevelChunkWithLightPacket(LevelChunk chunk, ThreadedLevelLightEngine light, BitSet skyLight, BitSet blockLight) { this.chunk = chunk; }

    @Override public void handle() {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || level.dimension() != chunk.getLevel().dimension()) return;
        int x0 = chunk.getPos().getMinBlockX(), z0 = chunk.getPos().getMinBlockZ();
        LevelChunkSection[] sections = chunk.getSections(), mine = level.getChunkAt(new BlockPos(x0, 0, z0)).getSections();
        for (int i = 0; i < sections.length; i++) {
            if (sections[i].hasOnlyAir() && mine[i].hasOnlyAir()) continue;
            int y0 = chunk.getSectionYFromSectionIndex(i) << 4;
            for (int y = 0; y < 16; y++) for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) {
                BlockState state = sections[i].getBlockState(x, y, z);
                if (mine[i].getBlockState(x, y, z) != state) level.setBlock(new BlockPos(x0 + x, y0 + y, z0 + z), state, 0);
            }
        }
        for (BlockEntity be : chunk.getBlockEntities().values()) {
            BlockEntity copy = level.getBlockEntity(be.getBlockPos());
            if (copy != null && copy.getType() == be.getType()) copy.handleUpdateTag(be.getUpdateTag(level.registryAccess()), level.registryAccess());
        }
    }
}
