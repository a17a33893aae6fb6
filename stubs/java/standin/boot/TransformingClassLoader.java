// Stand-in for the game class loader NeoForge's launcher sets up: every class of the project's own
// classes root (stand-ins and mod) is defined here, child-first, after the real Mixin transformer
// has applied the mod's mixins. Everything else comes from the parent.
package standin.boot;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public class TransformingClassLoader extends ClassLoader {
    static {
        registerAsParallelCapable();
    }

    // The boot code and the Mixin service stay in the parent: they are shared by all runs.
    private static final String[] PARENT_PACKAGES = {"standin.boot.", "standin.mixin."};

    private final IMixinTransformer transformer;
    // Looks up .class files in the classes root only (no parent), to decide what is defined here.
    private final URLClassLoader root;
    private final ProtectionDomain domain;

    public TransformingClassLoader(URL classesRoot, ClassLoader parent, IMixinTransformer transformer) {
        super("standin-game", parent);
        this.transformer = transformer;
        this.root = new URLClassLoader(new URL[] {classesRoot}, null);
        this.domain = new ProtectionDomain(new CodeSource(classesRoot, (Certificate[]) null), null, this, null);
    }

    // The classes root holding a class: the directory (e.g. target/classes) or jar it was loaded from.
    public static URL classesRootOf(Class<?> type) {
        CodeSource source = type.getProtectionDomain().getCodeSource();
        if (source == null || source.getLocation() == null) {
            throw new IllegalStateException("No code source for " + type.getName());
        }
        return source.getLocation();
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (isParentPackage(name)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> type = findLoadedClass(name);
            if (type == null) {
                URL file = root.findResource(name.replace('.', '/') + ".class");
                if (file == null) {
                    return super.loadClass(name, resolve);
                }
                type = defineTransformed(name, file);
            }
            if (resolve) {
                resolveClass(type);
            }
            return type;
        }
    }

    // Mixin classes themselves are refused by the transformer (IllegalClassLoadError); accessor
    // interfaces come back as ordinary interfaces.
    private Class<?> defineTransformed(String name, URL file) throws ClassNotFoundException {
        byte[] bytes;
        try (InputStream in = file.openStream()) {
            bytes = in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        bytes = transformer.transformClassBytes(name, name, bytes);
        return defineClass(name, bytes, 0, bytes.length, domain);
    }

    private static boolean isParentPackage(String name) {
        for (String prefix : PARENT_PACKAGES) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
