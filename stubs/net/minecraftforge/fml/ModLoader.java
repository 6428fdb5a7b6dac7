// Stand-in for FML's mod loading: finds @Mod classes on the class path, constructs them and wires subscribers.
package net.minecraftforge.fml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

public final class ModLoader {
    /** Any class file naming Mod or Mod$EventBusSubscriber holds this text in its constant pool. */
    private static final String MARKER = "net/minecraftforge/fml/common/Mod";

    private static volatile ModLoader current;

    private final Map<String, Class<?>> modClasses;
    private final Map<String, Object> mods = new LinkedHashMap<>();
    private final Map<String, ModLoadingContext> contexts = new LinkedHashMap<>();

    private ModLoader(Map<String, Class<?>> modClasses) {
        this.modClasses = modClasses;
    }

    public static ModLoader current() {
        return current;
    }

    /**
     * Scans the mod files (class path roots holding META-INF/mods.toml), then per mod in mod id order: creates its mod bus, constructs it and
     * registers the @Mod.EventBusSubscriber classes that belong to it and whose sides include dist.
     */
    public static synchronized ModLoader load(Dist dist) {
        // Forge takes dist from the launch environment; here the caller of load chooses it.
        FMLEnvironment.dist = dist;
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        if (classLoader == null) {
            classLoader = ModLoader.class.getClassLoader();
        }
        Map<String, Class<?>> modClasses = new TreeMap<>();
        List<Class<?>> subscriberClasses = new ArrayList<>();
        for (String name : scanClassPath(classLoader)) {
            Class<?> cls;
            try {
                cls = Class.forName(name, false, classLoader);
            } catch (ClassNotFoundException | LinkageError e) {
                continue;
            }
            Mod mod = cls.getAnnotation(Mod.class);
            if (mod != null) {
                Class<?> previous = modClasses.put(mod.value(), cls);
                if (previous != null && previous != cls) {
                    throw new IllegalStateException("Mod id " + mod.value() + " is declared by both "
                            + previous.getName() + " and " + cls.getName());
                }
            }
            if (cls.isAnnotationPresent(Mod.EventBusSubscriber.class)) {
                subscriberClasses.add(cls);
            }
        }

        ModLoader loader = new ModLoader(modClasses);
        current = loader;
        // Mods are constructed one at a time on the calling thread, in mod id order, not in the
        // dependency order Forge's loader works out from mods.toml.
        for (Map.Entry<String, Class<?>> entry : modClasses.entrySet()) {
            String modId = entry.getKey();
            EventBus modBus = new EventBus();
            ModLoadingContext context = new ModLoadingContext(modId, new FMLJavaModLoadingContext(modBus));
            loader.contexts.put(modId, context);
            ModLoadingContext previous = ModLoadingContext.setActive(context);
            try {
                loader.mods.put(modId, construct(modId, entry.getValue(), modBus, context.extension()));
                for (Class<?> subscriber : subscriberClasses) {
                    Mod.EventBusSubscriber sub = subscriber.getAnnotation(Mod.EventBusSubscriber.class);
                    if (modId.equals(loader.ownerOf(subscriber, sub)) && Arrays.asList(sub.value()).contains(dist)) {
                        IEventBus bus = sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS;
                        bus.register(subscriber);
                    }
                }
            } finally {
                ModLoadingContext.setActive(previous);
            }
        }
        return loader;
    }

    /** Posts to every mod bus in load order, then runs work the listeners enqueued. */
    public void postModBus(Event event) {
        // Forge dispatches a ParallelDispatchEvent to the mods concurrently on worker threads;
        // here each mod bus gets the event in turn on the calling thread.
        for (Map.Entry<String, ModLoadingContext> entry : contexts.entrySet()) {
            ModLoadingContext previous = ModLoadingContext.setActive(entry.getValue());
            try {
                modBus(entry.getKey()).post(event);
            } finally {
                ModLoadingContext.setActive(previous);
            }
        }
        if (event instanceof ParallelDispatchEvent parallel) {
            parallel.runEnqueuedWork();
        }
    }

    /** Mod id to mod instance, in load order. */
    public Map<String, Object> mods() {
        return Collections.unmodifiableMap(mods);
    }

    public IEventBus modBus(String modId) {
        ModLoadingContext context = contexts.get(modId);
        return context == null ? null : context.<FMLJavaModLoadingContext>extension().getModEventBus();
    }

    /** Every mod id found by the scan, including ones still being constructed. */
    Set<String> modIds() {
        return modClasses.keySet();
    }

    /** The explicit modid, or else the mod whose @Mod class package is the longest prefix of the subscriber's. */
    private String ownerOf(Class<?> subscriber, Mod.EventBusSubscriber sub) {
        if (!sub.modid().isEmpty()) {
            return sub.modid();
        }
        String pkg = subscriber.getPackageName();
        String best = null;
        int bestLength = -1;
        for (Map.Entry<String, Class<?>> entry : modClasses.entrySet()) {
            String modPkg = entry.getValue().getPackageName();
            boolean inside = modPkg.isEmpty() || pkg.equals(modPkg) || pkg.startsWith(modPkg + ".");
            if (inside && modPkg.length() > bestLength) {
                best = entry.getKey();
                bestLength = modPkg.length();
            }
        }
        return best;
    }

    private static Object construct(String modId, Class<?> modClass, IEventBus modBus, FMLJavaModLoadingContext context) {
        try {
            for (Constructor<?> ctor : modClass.getConstructors()) {
                Class<?>[] params = ctor.getParameterTypes();
                if (params.length == 1 && params[0] == IEventBus.class) {
                    return ctor.newInstance(modBus);
                }
                if (params.length == 1 && params[0] == FMLJavaModLoadingContext.class) {
                    return ctor.newInstance(context);
                }
            }
            return modClass.getConstructor().newInstance();
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Constructing mod " + modId + " (" + modClass.getName() + ") failed",
                    e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct mod " + modId + " (" + modClass.getName()
                    + "): it needs a public constructor taking nothing, IEventBus or FMLJavaModLoadingContext", e);
        }
    }

    /** Sorted names of the class files in the mod files (the class path roots holding META-INF/mods.toml) that mention the Mod annotation. */
    private static Set<String> scanClassPath(ClassLoader classLoader) {
        Set<String> names = new TreeSet<>();
        for (Path root : modRoots(classLoader)) {
            String entry = root.toString();
            try {
                if (Files.isDirectory(root)) {
                    try (Stream<Path> files = Files.walk(root)) {
                        for (Path file : (Iterable<Path>) files::iterator) {
                            String relative = root.relativize(file).toString().replace(File.separatorChar, '/');
                            if (isClassFile(relative) && mentionsMod(Files.readAllBytes(file))) {
                                names.add(className(relative));
                            }
                        }
                    }
                } else if (Files.isRegularFile(root) && entry.endsWith(".jar")) {
                    try (JarFile jar = new JarFile(root.toFile())) {
                        for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                            JarEntry jarEntry = e.nextElement();
                            if (isClassFile(jarEntry.getName())) {
                                try (InputStream in = jar.getInputStream(jarEntry)) {
                                    if (mentionsMod(in.readAllBytes())) {
                                        names.add(className(jarEntry.getName()));
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot scan class path entry " + entry, e);
            }
        }
        return names;
    }

    /**
     * Forge also finds mod jars in the game's mods folder; this stub looks only at class path
     * roots. It uses only the presence of META-INF/mods.toml and never parses the file, which
     * Forge reads for mod ids, versions and dependencies.
     */
    private static List<Path> modRoots(ClassLoader classLoader) {
        List<Path> roots = new ArrayList<>();
        try {
            for (Enumeration<java.net.URL> e = classLoader.getResources("META-INF/mods.toml"); e.hasMoreElements(); ) {
                java.net.URL url = e.nextElement();
                String path = url.toString();
                if (path.startsWith("jar:")) {
                    roots.add(Path.of(java.net.URI.create(path.substring(4, path.indexOf("!/")))));
                } else {
                    roots.add(Path.of(url.toURI()).getParent().getParent());
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Cannot list the mod files", e);
        }
        return roots;
    }

    private static boolean isClassFile(String path) {
        return path.endsWith(".class") && !path.startsWith("META-INF/") && !path.endsWith("module-info.class")
                && !path.endsWith("package-info.class");
    }

    private static String className(String path) {
        return path.substring(0, path.length() - ".class".length()).replace('/', '.');
    }

    private static boolean mentionsMod(byte[] bytes) {
        return new String(bytes, StandardCharsets.ISO_8859_1).contains(MARKER);
    }
}
