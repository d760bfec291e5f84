// A stand-in for Minecraft's net.minecraft.server.level.ChunkMap, written for this mod's tests; not Minecraft itself.
package net.minecraft.server.level;

import java.util.List;
import net.minecraft.world.level.ChunkPos;

public class ChunkMap {
    /** How many chunks out from a player that player sees. */
    public static final int VIEW = 10;
    private final ServerLevel level;

    ChunkMap(ServerLevel level) { this.level = level; }

    public List<ServerPlayer> getPlayers(ChunkPos pos, boolean edgeOnly) {
        return level.players().stream().filter(p -> {
            int d = p.chunkPosition().getChessboardDistance(pos);
            return edgeOnly ? d == VIEW : d <= VIEW;
        }).toList();
    }
}
