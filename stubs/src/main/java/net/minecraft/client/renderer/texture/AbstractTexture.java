// A stand-in for Minecraft's net.minecraft.client.renderer.texture.AbstractTexture, written for this mod's tests; not Minecraft itself.
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.server.packs.resources.ResourceManager;

/** A texture with an id handed out in memory (no GL names on the stand-in). */
public abstract class AbstractTexture {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private int id = -1;
    protected boolean blur, mipmap;

    public int getId() {
        if (id == -1) id = NEXT_ID.getAndIncrement();
        return id;
    }
    public void setFilter(boolean blur, boolean mipmap) { this.blur = blur; this.mipmap = mipmap; }
    public void load(ResourceManager manager) throws IOException {}
}
