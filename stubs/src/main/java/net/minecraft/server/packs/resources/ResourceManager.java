// A stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManager, written for this mod's tests; not Minecraft itself.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.*;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

/** Resources on the classpath under one root: "assets" (client) or "data" (server). */
public class ResourceManager {
    private final String root;

    /**
     * Unlike the game's ResourceManager, an interface served by the loaded packs, this class reads
     * only the classpath under one root.
     */
    public ResourceManager(String root) { this.root = root; }

    private String file(ResourceLocation id) { return root + "/" + id.getNamespace() + "/" + id.getPath(); }

    public Optional<Resource> getResource(ResourceLocation id) {
        URL url = ResourceManager.class.getClassLoader().getResource(file(id));
        return url == null ? Optional.empty() : Optional.of(new Resource(url));
    }

    public InputStream open(ResourceLocation id) throws IOException {
        return getResource(id).orElseThrow(() -> new FileNotFoundException(file(id))).open();
    }

    /** Every file under ROOT/NS/PATH/ in any namespace, keyed by NS:PATH/REST, that the filter accepts. */
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new TreeMap<>();
        try {
            for (URL base : Collections.list(ResourceManager.class.getClassLoader().getResources(root))) {
                URI uri = base.toURI();
                if (uri.getScheme().equals("jar")) {
                    try (FileSystem fs = FileSystems.newFileSystem(uri, Map.of())) { scan(fs.getPath(root), path, filter, out); }
                } else scan(Path.of(uri), path, filter, out);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot list " + root + "/*/" + path, e);
        }
        return out;
    }

    private void scan(Path base, String path, Predicate<ResourceLocation> filter, Map<ResourceLocation, Resource> out) throws IOException {
        try (Stream<Path> namespaces = Files.list(base)) {
            for (Path ns : namespaces.toList()) {
                Path dir = ns.resolve(path);
                if (!Files.isDirectory(dir)) continue;
                try (Stream<Path> files = Files.walk(dir)) {
                    for (Path f : files.filter(Files::isRegularFile).toList()) {
                        String rel = ns.relativize(f).toString().replace('\\', '/');
                        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(ns.getFileName().toString().replace("/", ""), rel);
                        if (filter.test(id)) out.put(id, new Resource(f.toUri().toURL()));
                    }
                }
            }
        }
    }
}
