// A stand-in for Minecraft's net.minecraft.client.renderer.MultiBufferSource, written for this mod's tests; not Minecraft itself.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** Keeps one open buffer per render type; ending a batch adds its vertex count to {@code drawn}, drawing nothing. */
    class BufferSource implements MultiBufferSource {
        public final Map<RenderType, BufferBuilder> open = new LinkedHashMap<>();
        public final Map<RenderType, Integer> drawn = new LinkedHashMap<>();

        public VertexConsumer getBuffer(RenderType type) { return open.computeIfAbsent(type, t -> new BufferBuilder()); }
        public void endBatch(RenderType type) {
            BufferBuilder b = open.remove(type);
            if (b != null) drawn.merge(type, b.vertices, Integer::sum);
        }
        public void endBatch() { for (RenderType t : open.keySet().toArray(new RenderType[0])) endBatch(t); }
        public int vertices(RenderType type) {
            BufferBuilder b = open.get(type);
            return drawn.getOrDefault(type, 0) + (b == null ? 0 : b.vertices);
        }
    }
}
