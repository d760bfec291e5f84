// A stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManagerReloadListener, written for this mod's tests; not Minecraft itself.
package net.minecraft.server.packs.resources;

public interface ResourceManagerReloadListener {
    void onResourceManagerReload(ResourceManager manager);
}
