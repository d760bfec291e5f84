// A stand-in for Minecraft's net.minecraft.server.level.ServerChunkCache, written for this mod's tests; not Minecraft itself.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Which chunks the server keeps loaded: those near a player, those held by a ticket, and any the
 * level has already had to load.
 */
public class ServerChunkCache {
    private final ServerLevel level;
    private final ThreadedLevelLightEngine light = new ThreadedLevelLightEngine();
    private final List<Ticket<?>> tickets = new ArrayList<>();
    public final ChunkMap chunkMap;

    public record Ticket<T>(TicketType<T> type, ChunkPos pos, int radius, T value, long until) {}

    ServerChunkCache(ServerLevel level) { this.level = level; this.chunkMap = new ChunkMap(level); }

    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int radius, T value) {
        long until = type.timeout() > 0 ? level.getGameTime() + type.timeout() : Long.MAX_VALUE;
        tickets.removeIf(t -> t.type() == type && t.pos().equals(pos) && t.value().equals(value));
        tickets.add(new Ticket<>(type, pos, radius, value, until));
    }

    void tick() { long now = level.getGameTime(); tickets.removeIf(t -> t.until() < now); }

    public boolean hasChunk(int x, int z) {
        if (level.hasChunkInMemory(x, z)) return true;
        ChunkPos at = new ChunkPos(x, z);
        for (Ticket<?> t : tickets) if (t.pos().getChessboardDistance(at) <= t.radius()) return true;
        return !chunkMap.getPlayers(at, false).isEmpty();
    }

    public LevelChunk getChunkNow(int x, int z) { return hasChunk(x, z) ? level.getChunk(x, z) : null; }
    public ThreadedLevelLightEngine getLightEngine() { return light; }
}
