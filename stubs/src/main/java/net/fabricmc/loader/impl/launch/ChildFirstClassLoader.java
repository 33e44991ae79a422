// Stand-in for Fabric Loader's game class loader: defines the game and mod classes through Mixin.
package net.fabricmc.loader.impl.launch;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Defines every class from its raw class-path bytes, passed through the Mixin transformer, except
 * the JDK's, Mixin's, ASM's and the launcher's own, which come from the parent (the loader that
 * loaded Mixin). Resources are the parent's.
 */
final class ChildFirstClassLoader extends ClassLoader {

    private static final String[] PARENT_ONLY = {
        "java.", "javax.", "jdk.", "sun.", "org.spongepowered.", "org.objectweb.asm.",
        ChildFirstClassLoader.class.getPackageName() + "."
    };

    static {
        registerAsParallelCapable();
    }

    private final IMixinTransformer transformer;

    ChildFirstClassLoader(ClassLoader parent, IMixinTransformer transformer) {
        super("allalia-game", parent);
        this.transformer = transformer;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String prefix : PARENT_ONLY) {
            if (name.startsWith(prefix)) {
                return super.loadClass(name, resolve);
            }
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                byte[] bytes = readClassBytes(getParent(), name);
                if (bytes == null) {
                    // Not on the class path (for example a JDK class outside the prefixes above).
                    return super.loadClass(name, resolve);
                }
                bytes = transformer.transformClassBytes(name, name, bytes);
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    /** The class file from the class path, or null; the JDK's own classes are left to the parent. */
    private static byte[] readClassBytes(ClassLoader loader, String name) {
        URL url = loader.getResource(name.replace('.', '/') + ".class");
        if (url == null || url.getProtocol().equals("jrt")) {
            return null;
        }
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
