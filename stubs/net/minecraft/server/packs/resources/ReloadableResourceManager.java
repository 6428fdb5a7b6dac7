// Stand-in for Minecraft's ReloadableResourceManager: client resources read from assets/ on the class path (the
// mod jar) plus any pack folders added; registered reload listeners run in order on each reload.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public class ReloadableResourceManager implements ResourceManager {
    private final List<PreparableReloadListener> listeners = new ArrayList<>();
    private final List<Path> packRoots = new ArrayList<>();

    /**
     * Packs come from each class-path root holding assets/, not from a pack list handed over at
     * reload as in the game.
     */
    public ReloadableResourceManager() {
        try {
            for (URL url : Collections.list(ReloadableResourceManager.class.getClassLoader().getResources("assets"))) {
                if (url.getProtocol().equals("jar")) {
                    FileSystem jar;
                    try {
                        jar = FileSystems.newFileSystem(url.toURI(), Map.of());
                    } catch (java.nio.file.FileSystemAlreadyExistsException e) {
                        jar = FileSystems.getFileSystem(url.toURI());
                    }
                    packRoots.add(jar.getPath("/"));
                } else {
                    packRoots.add(Path.of(url.toURI()).getParent());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A resource pack folder (holding assets/) layered over the others, as a player adds one. */
    public void addPack(Path root) {
        packRoots.add(root);
    }

    /** registerReloadListener */
    public void m_7217_(PreparableReloadListener listener) {
        listeners.add(listener);
    }

    /** Runs every listener in registration order. */
    public void reload() {
        for (PreparableReloadListener listener : listeners) {
            listener.reload(this);
        }
    }

    @Override
    public Optional<Resource> m_213713_(ResourceLocation id) {
        // Later packs win, as in the game's pack order.
        for (int i = packRoots.size() - 1; i >= 0; i--) {
            Path file = packRoots.get(i).resolve("assets").resolve(id.m_135827_()).resolve(id.m_135815_());
            if (Files.isRegularFile(file)) {
                return Optional.of(resource(packRoots.get(i), file));
            }
        }
        return Optional.empty();
    }

    @Override
    public Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new TreeMap<>();
        for (Path root : packRoots) {
            Path assets = root.resolve("assets");
            if (!Files.isDirectory(assets)) {
                continue;
            }
            try (Stream<Path> namespaces = Files.list(assets)) {
                for (Path namespace : namespaces.toList()) {
                    Path folder = namespace.resolve(path);
                    if (!Files.isDirectory(folder)) {
                        continue;
                    }
                    try (Stream<Path> files = Files.walk(folder)) {
                        for (Path file : files.filter(Files::isRegularFile).toList()) {
                            String relative = namespace.relativize(file).toString().replace('\\', '/');
                            ResourceLocation id;
                            try {
                                id = new ResourceLocation(namespace.getFileName().toString().replace("/", ""), relative);
                            } catch (IllegalArgumentException invalidName) {
                                continue; // the game skips files whose names are not valid ids
                            }
                            if (filter.test(id)) {
                                found.put(id, resource(root, file));
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return found;
    }

    private static Resource resource(Path root, Path file) {
        // The resource only opens its file; the game's also names its pack and reads .mcmeta
        // metadata.
        return new Resource(() -> Files.newInputStream(file));
    }
}
