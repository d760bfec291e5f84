// A stand-in for Minecraft's net.minecraft.server.level.ThreadedLevelLightEngine, written for this mod's tests; not Minecraft itself.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.ChunkPos;

/** Light here is read straight from blocks and heightmaps; the engine keeps the queue of chunks told to relight. */
public class ThreadedLevelLightEngine {
    private final Map<Long, CompletableFuture<Void>> pending = new HashMap<>();

    /** Light is read from the blocks themselves, so whether a section is empty needs no record. */
    public void updateSectionStatus(SectionPos pos, boolean empty) {}
    public void propagateLightSources(ChunkPos pos) { pending.computeIfAbsent(pos.toLong(), k -> new CompletableFuture<>()); }

    /** Finishes every queued relight. */
    public void tryScheduleUpdate() {
        var done = new HashMap<>(pending);
        pending.clear();
        done.values().forEach(f -> f.complete(null));
    }

    public CompletableFuture<?> waitForPendingTasks(int x, int z) {
        CompletableFuture<Void> f = pending.get(ChunkPos.asLong(x, z));
        return f != null ? f : CompletableFuture.completedFuture(null);
    }
}
