// A stand-in for Minecraft's net.minecraft.server.packs.resources.Resource, written for this mod's tests; not Minecraft itself.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** One file found in a pack (here: on the classpath). */
public class Resource {
    private final URL url;

    public Resource(URL url) { this.url = url; }

    public InputStream open() throws IOException { return url.openStream(); }
}
