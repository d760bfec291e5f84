// A stand-in for Minecraft's net.minecraft.world.entity.ai.village.poi.PoiManager, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.entity.ai.village.poi;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;

public class PoiManager {
    private final Map<BlockPos, PoiRecord> records = new LinkedHashMap<>();

    public void add(BlockPos pos, String type) { records.put(pos.immutable(), new PoiRecord(pos, type)); }
    public void remove(BlockPos pos) { records.remove(pos); }

    /** Occupancy is not tracked here, so every kind of query sees every record. */
    public Stream<PoiRecord> getInChunk(Predicate<String> type, ChunkPos chunk, Occupancy occupancy) {
        return records.values().stream().filter(r -> new ChunkPos(r.getPos()).equals(chunk) && type.test(r.getPoiType()));
    }

    public enum Occupancy { HAS_SPACE, IS_OCCUPIED, ANY }
}
