// A stand-in for Minecraft's net.minecraft.client.renderer.RenderType, written for this mod's tests; not Minecraft itself.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

/** A named way of drawing, with the texture it samples (or none); one instance per name and texture. */
public class RenderType {
    private static final Map<String, RenderType> MADE = new ConcurrentHashMap<>();
    public final String name;
    public final ResourceLocation texture;

    protected RenderType(String name, ResourceLocation texture) { this.name = name; this.texture = texture; }

    private static RenderType of(String name, ResourceLocation texture) {
        return MADE.computeIfAbsent(texture == null ? name : name + ":" + texture, k -> new RenderType(name, texture));
    }
    public static RenderType debugQuads() { return of("debug_quads", null); }
    public static RenderType entityCutoutNoCull(ResourceLocation texture) { return of("entity_cutout_no_cull", texture); }
    public static RenderType entityTranslucent(ResourceLocation texture) { return of("entity_translucent", texture); }
    public static RenderType entityTranslucentEmissive(ResourceLocation texture) { return of("entity_translucent_emissive", texture); }
    public static RenderType text(ResourceLocation texture) { return of("text", texture); }

    // Render types the mod builds itself (MeshRenderTypes, FxTypes): named, with the texture of their state.
    public RenderType(String name, com.mojang.blaze3d.vertex.VertexFormat format, com.mojang.blaze3d.vertex.VertexFormat.Mode mode, int size, boolean crumbling, boolean sort, Runnable setup, Runnable clear) { this(name, null); }
    /**
     * Only the name and the state's texture are kept; the format, mode, size and flags are
     * ignored. A second call with the same name and texture gives back the first instance, whereas
     * Minecraft's create builds a new render type on every call.
     */
    public static RenderType create(String name, com.mojang.blaze3d.vertex.VertexFormat format, com.mojang.blaze3d.vertex.VertexFormat.Mode mode, int size, boolean crumbling, boolean sort, CompositeState state) { return of(name, state.texture); }

    /** A piece of drawing state, by name only. */
    public static class Shard { final String name; public Shard(String name) { this.name = name; } }
    public static class TextureStateShard extends Shard {
        final ResourceLocation texture;
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) { super("texture"); this.texture = texture; }
    }
    protected static final Shard POSITION_SHADER = new Shard("position"), POSITION_COLOR_SHADER = new Shard("position_color"),
            RENDERTYPE_ENTITY_SOLID_SHADER = new Shard("entity_solid"), RENDERTYPE_ENTITY_TRANSLUCENT_SHADER = new Shard("entity_translucent"),
            LIGHTNING_TRANSPARENCY = new Shard("lightning"), TRANSLUCENT_TRANSPARENCY = new Shard("translucent"), NO_CULL = new Shard("no_cull"),
            LIGHTMAP = new Shard("lightmap"), OVERLAY = new Shard("overlay"), COLOR_WRITE = new Shard("color_write"), DEPTH_WRITE = new Shard("depth_write"),
            VIEW_OFFSET_Z_LAYERING = new Shard("view_offset_z");

    public static final class CompositeState {
        final ResourceLocation texture;
        private CompositeState(ResourceLocation texture) { this.texture = texture; }
        public static Builder builder() { return new Builder(); }

        public static final class Builder {
            private ResourceLocation texture;
            /**
             * This and the other setters except setTextureState keep nothing, whereas Minecraft's
             * builder stores each shard it is given.
             */
            public Builder setShaderState(Shard shard) { return this; }
            public Builder setTextureState(Shard shard) { texture = shard instanceof TextureStateShard t ? t.texture : null; return this; }
            public Builder setTransparencyState(Shard shard) { return this; }
            public Builder setLightmapState(Shard shard) { return this; }
            public Builder setOverlayState(Shard shard) { return this; }
            public Builder setCullState(Shard shard) { return this; }
            public Builder setWriteMaskState(Shard shard) { return this; }
            public Builder setLayeringState(Shard shard) { return this; }
            public CompositeState createCompositeState(boolean outline) { return new CompositeState(texture); }
        }
    }

    @Override
    public String toString() { return texture == null ? name : name + "[" + texture + "]"; }
}
