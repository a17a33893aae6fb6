// Stand-in for FML's mod loading (NeoForge's part of starting the game): reads the mod's
// neoforge.mods.toml, builds the mod bus and the ModList, constructs the @Mod class, registers the
// @EventBusSubscriber classes, loads the registered configs and posts the setup events.
package standin.loader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforgespi.language.IModInfo;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Use: {@link #addHostMod} for each stand-in mod, then {@link #begin}, then (once the game objects
 * the mod's setup needs exist) {@link #setup}, then {@link #postModBus} for further mod-bus events.
 */
public final class ModLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModLoader.class);
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final String MOD_DESC = Type.getDescriptor(Mod.class);
    private static final String SUBSCRIBER_DESC = Type.getDescriptor(EventBusSubscriber.class);

    private static final Map<String, String> HOST_MODS = new LinkedHashMap<>();

    private final IEventBus modBus;
    private final ModContainer container;
    private boolean setupDone;

    private ModLoader(IEventBus modBus, ModContainer container) {
        this.modBus = modBus;
        this.container = container;
    }

    /** Declares a mod the host stands in for (present in ModList, no code of its own). Call before begin. */
    public static void addHostMod(String modId, String displayName) {
        HOST_MODS.put(modId, displayName);
    }

    /**
     * Loads the mod: sets the game directory, reads neoforge.mods.toml, builds the mod bus and the
     * ModList, checks the dependencies, constructs the @Mod class, registers the client-side
     * @EventBusSubscriber classes and loads the configs the constructor registered.
     */
    public static ModLoader begin(Path gameDir) {
        FMLPaths.loadAbsolutePaths(gameDir);
        ClassLoader classLoader = gameClassLoader();

        URL toml = classLoader.getResource(MODS_TOML);
        if (toml == null) {
            throw new IllegalStateException("No " + MODS_TOML + " on the class path");
        }
        Config modsToml = readToml(toml);
        List<Config> mods = modsToml.get("mods");
        // Only one [[mods]] entry is accepted here, while NeoForge lets a single
        // neoforge.mods.toml declare several mods.
        if (mods == null || mods.size() != 1) {
            throw new IllegalStateException(MODS_TOML + " must list exactly one [[mods]] entry");
        }
        Config mod = mods.get(0);
        String modId = mod.get("modId");
        if (modId == null) {
            throw new IllegalStateException(MODS_TOML + ": [[mods]] has no modId");
        }
        IModInfo info = new ModInfo(modId, mod.getOrElse("displayName", modId), mod.getOrElse("version", "1"));

        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        ModContainer container = new ModContainer(info);
        List<ModContainer> containers = new ArrayList<>();
        containers.add(container);
        HOST_MODS.forEach((id, name) -> containers.add(new ModContainer(new ModInfo(id, name, "0"))));
        ModList modList = ModList.of(containers);
        checkDependencies(modsToml, modId, modList);
        LOGGER.info("Loading {} {} ({}) with host mods {}", info.getDisplayName(), info.getVersion(), modId,
                HOST_MODS.keySet());

        Scan scan = scan(toml, modId);
        if (scan.modClass == null) {
            throw new IllegalStateException("No class annotated @Mod(\"" + modId + "\") next to " + toml);
        }
        construct(load(scan.modClass, classLoader), modBus, container);

        for (Map.Entry<String, Subscriber> entry : scan.subscribers.entrySet()) {
            Subscriber subscriber = entry.getValue();
            if (!subscriber.sides.contains(FMLEnvironment.dist)) {
                continue;
            }
            IEventBus bus = subscriber.bus == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS;
            bus.register(load(entry.getKey(), classLoader));
            LOGGER.debug("Registered {} on the {} bus", entry.getKey(), subscriber.bus);
        }

        // Every registered config is loaded here from the config directory, whatever its type.
        // NeoForge instead loads SERVER configs per world when a server starts.
        for (ModConfig config : container.getConfigs()) {
            config.getSpec().load(FMLPaths.CONFIGDIR.get().resolve(config.getFileName()));
        }
        return new ModLoader(modBus, container);
    }

    /** Posts FMLCommonSetupEvent, then FMLClientSetupEvent, then runs the work enqueued during the latter. */
    public void setup() {
        if (setupDone) {
            throw new IllegalStateException("setup() already ran");
        }
        setupDone = true;
        modBus.post(new FMLCommonSetupEvent());
        List<Runnable> work = new ArrayList<>();
        // FMLClientSetupEvent is posted whatever FMLEnvironment.dist is. NeoForge posts it only on
        // the client and posts FMLDedicatedServerSetupEvent on a dedicated server instead.
        modBus.post(new FMLClientSetupEvent(work::add));
        for (Runnable task : work) {
            task.run();
        }
    }

    /** Posts an event on the mod's own bus and returns it. */
    public <T extends Event & IModBusEvent> T postModBus(T event) {
        return modBus.post(event);
    }

    public IEventBus modBus() {
        return modBus;
    }

    public ModContainer container() {
        return container;
    }

    // The transforming loader that standin.boot.Main sets, or ours when run without it.
    private static ClassLoader gameClassLoader() {
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        return context != null ? context : ModLoader.class.getClassLoader();
    }

    private static Config readToml(URL url) {
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return new TomlParser().parse(reader);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + url, e);
        }
    }

    // Required dependencies must be present and incompatible ones absent (versions are not checked:
    // the host's stand-in mods have none).
    private static void checkDependencies(Config modsToml, String modId, ModList modList) {
        List<Config> dependencies = modsToml.get(List.of("dependencies", modId));
        if (dependencies == null) {
            return;
        }
        List<String> problems = new ArrayList<>();
        for (Config dependency : dependencies) {
            String id = dependency.get("modId");
            String type = dependency.getOrElse("type", "required");
            boolean present = modList.isLoaded(id);
            // Only the required and incompatible types are acted on, so a present discouraged mod
            // passes silently, while NeoForge warns about it and also checks each dependency's
            // versionRange.
            if (type.equals("required") && !present) {
                problems.add("requires " + id + ", which is not present");
            } else if (type.equals("incompatible") && present) {
                problems.add("is incompatible with " + id + ", which is present");
            }
        }
        if (!problems.isEmpty()) {
            throw new IllegalStateException("Mod " + modId + " cannot load: " + String.join("; ", problems));
        }
    }

    private static Class<?> load(String className, ClassLoader classLoader) {
        try {
            return Class.forName(className, true, classLoader);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Cannot load " + className, e);
        }
    }

    // The single public constructor, with its parameters (any order) taken from the mod bus, the
    // container and the side.
    private static void construct(Class<?> modClass, IEventBus modBus, ModContainer container) {
        Constructor<?>[] constructors = modClass.getConstructors();
        if (constructors.length != 1) {
            throw new IllegalStateException(modClass.getName() + " must have exactly one public constructor");
        }
        Constructor<?> constructor = constructors[0];
        Class<?>[] types = constructor.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            // NeoForge also fills an FMLModContainer parameter, but this stub takes only
            // IEventBus, ModContainer and Dist and rejects any other type.
            if (types[i] == IEventBus.class) {
                args[i] = modBus;
            } else if (types[i] == ModContainer.class) {
                args[i] = container;
            } else if (types[i] == Dist.class) {
                args[i] = FMLEnvironment.dist;
            } else {
                throw new IllegalStateException(modClass.getName() + ": unsupported constructor parameter " + types[i]);
            }
        }
        try {
            constructor.newInstance(args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Constructing " + modClass.getName() + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + modClass.getName(), e);
        }
    }

    // ---- Scanning the mod's class files with ASM

    private static final class Scan {
        String modClass;
        // Sorted by class name so the registration order does not depend on the file system.
        final Map<String, Subscriber> subscribers = new TreeMap<>();
    }

    private static final class Subscriber {
        String modId = "";
        Set<Dist> sides = EnumSet.allOf(Dist.class);
        EventBusSubscriber.Bus bus = EventBusSubscriber.Bus.GAME;
    }

    // Scans every class file of the directory or jar that holds neoforge.mods.toml.
    private static Scan scan(URL toml, String modId) {
        Scan scan = new Scan();
        try {
            if (toml.getProtocol().equals("jar")) {
                Path jar = Path.of(((JarURLConnection) toml.openConnection()).getJarFileURL().toURI());
                try (FileSystem fs = FileSystems.newFileSystem(jar, (ClassLoader) null)) {
                    scanTree(fs.getPath("/"), scan, modId);
                }
            } else {
                // <root>/META-INF/neoforge.mods.toml
                scanTree(Path.of(toml.toURI()).getParent().getParent(), scan, modId);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot scan the mod's classes next to " + toml, e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException("Bad class path URL " + toml, e);
        }
        return scan;
    }

    private static void scanTree(Path root, Scan scan, String modId) throws IOException {
        List<Path> classFiles;
        try (Stream<Path> files = Files.walk(root)) {
            classFiles = files.filter(p -> p.toString().endsWith(".class")).toList();
        }
        for (Path file : classFiles) {
            try (InputStream in = Files.newInputStream(file)) {
                new ClassReader(in).accept(new AnnotationScanner(scan, modId),
                        ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            }
        }
    }

    // Reads the class-level @Mod and @EventBusSubscriber annotations of one class file.
    private static final class AnnotationScanner extends ClassVisitor {
        private final Scan scan;
        private final String modId;
        private String className;

        AnnotationScanner(Scan scan, String modId) {
            super(Opcodes.ASM9);
            this.scan = scan;
            this.modId = modId;
        }

        @Override
        public void visit(int version, int access, String name, String signature, String superName,
                String[] interfaces) {
            className = Type.getObjectType(name).getClassName();
        }

        @Override
        public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
            if (descriptor.equals(MOD_DESC)) {
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String name, Object value) {
                        if (name.equals("value") && modId.equals(value)) {
                            if (scan.modClass != null) {
                                throw new IllegalStateException("Two @Mod(\"" + modId + "\") classes: "
                                        + scan.modClass + " and " + className);
                            }
                            scan.modClass = className;
                        }
                    }
                };
            }
            if (descriptor.equals(SUBSCRIBER_DESC)) {
                Subscriber subscriber = new Subscriber();
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String name, Object value) {
                        if (name.equals("modid")) {
                            subscriber.modId = (String) value;
                        }
                    }

                    @Override
                    public void visitEnum(String name, String descriptor, String value) {
                        if (name.equals("bus")) {
                            subscriber.bus = EventBusSubscriber.Bus.valueOf(value);
                        }
                    }

                    @Override
                    public AnnotationVisitor visitArray(String name) {
                        if (!name.equals("value")) {
                            return null;
                        }
                        subscriber.sides = EnumSet.noneOf(Dist.class);
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visitEnum(String unused, String descriptor, String value) {
                                subscriber.sides.add(Dist.valueOf(value));
                            }
                        };
                    }

                    @Override
                    public void visitEnd() {
                        // An empty modid means the mod of this file; there is only one.
                        if (subscriber.modId.isEmpty() || subscriber.modId.equals(modId)) {
                            scan.subscribers.put(className, subscriber);
                        }
                    }
                };
            }
            return null;
        }
    }

    private record ModInfo(String modId, String displayName, String version) implements IModInfo {
        @Override
        public String getModId() {
            return modId;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public String getVersion() {
            return version;
        }
    }
}
