// Stand-in for Minecraft's ResourceManager: the assets/ folders of everything on the class path,
// as Minecraft's resource packs would hold them.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

public class ResourceManager {
    private final ClassLoader loader;

    public ResourceManager(ClassLoader loader) {
        this.loader = loader;
    }

    public Optional<Resource> getResource(ResourceLocation id) {
        // Only assets/ folders are searched, as for client resource packs; Minecraft's server
        // resources come from data/ instead.
        URL url = loader.getResource("assets/" + id.getNamespace() + "/" + id.getPath());
        return Optional.ofNullable(url).map(Resource::new);
    }

    /** Every file under assets/<namespace>/<folder>/ whose id passes the filter, in id order. */
    public Map<ResourceLocation, Resource> listResources(String folder, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new TreeMap<>();
        try {
            Enumeration<URL> roots = loader.getResources("assets");
            for (URL root : Collections.list(roots)) {
                scan(root, folder, filter, found);
            }
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
        return found;
    }

    private static void scan(URL root, String folder, Predicate<ResourceLocation> filter,
            Map<ResourceLocation, Resource> found) throws IOException {
        URI uri;
        try {
            uri = root.toURI();
        } catch (URISyntaxException error) {
            throw new IOException(error);
        }
        FileSystem jar = null;
        try {
            if ("jar".equals(uri.getScheme())) jar = FileSystems.newFileSystem(uri, Map.of());
            Path assets = Path.of(uri);
            try (Stream<Path> namespaces = Files.list(assets)) {
                for (Path namespace : (Iterable<Path>) namespaces::iterator) {
                    Path base = namespace.resolve(folder);
                    if (!Files.isDirectory(base)) continue;
                    try (Stream<Path> files = Files.walk(base)) {
                        for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                            String path = folder + "/" + base.relativize(file).toString().replace('\\', '/');
                            ResourceLocation id = ResourceLocation.tryParse(namespace.getFileName().toString().replace("/", "") + ":" + path);
                            // The first class-path root to hold an id wins here; in Minecraft the
                            // highest-priority pack's file wins.
                            if (id != null && filter.test(id)) found.putIfAbsent(id, new Resource(file.toUri().toURL()));
                        }
                    }
                }
            }
        } finally {
            if (jar != null) jar.close();
        }
    }
}
