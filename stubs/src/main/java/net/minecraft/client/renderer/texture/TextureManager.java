// A stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureManager, written for this mod's tests; not Minecraft itself.
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/** Textures by id; a texture is loaded from the resource manager when registered, and kept only if it loads. */
public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();
    private final ResourceManager resources;

    public TextureManager(ResourceManager resources) { this.resources = resources; }

    public void register(ResourceLocation id, AbstractTexture texture) {
        try {
            texture.load(resources);
            textures.put(id, texture);
        } catch (IOException e) {
            System.err.println("Failed to load texture " + id + ": " + e);
        }
    }
    public AbstractTexture getTexture(ResourceLocation id, AbstractTexture fallback) { return textures.getOrDefault(id, fallback); }
}
