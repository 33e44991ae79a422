package net.allalia;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.impl.launch.ServerLauncher;

/**
 * The stand-in dedicated server with the mod, started through the launcher as the README's start
 * does, so the mixins are applied. Console lines run on the calling thread and return what they
 * printed.
 */
final class StandInServer {
    final Path runDir;
    final ClassLoader loader;
    final Object server;

    private StandInServer(Path runDir) {
        this(runDir, null);
    }

    private StandInServer(Path runDir, String modClass) {
        this.runDir = runDir;
        this.loader = ServerLauncher.prepare(runDir);
        try {
            if (modClass != null) {
                Class.forName(modClass, true, loader).getMethod("beforeStart").invoke(null);
            }
            this.server = Class.forName("net.minecraft.server.Main", true, loader)
                .getMethod("start", Path.class).invoke(null, runDir);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts with the config as it is in the run folder (the defaults on a first start). */
    static StandInServer start(Path runDir) {
        return new StandInServer(runDir);
    }

    /** Starts with the commands enabled and any other config lines given, before the first start. */
    static StandInServer startWithCommands(Path runDir, String... configLines) {
        writeConfig(runDir, configLines);
        return new StandInServer(runDir);
    }

    private static void writeConfig(Path runDir, String... configLines) {
        try {
            Files.createDirectories(runDir.resolve("config"));
            Files.writeString(runDir.resolve("config/allalia-config.toml"),
                "[commands]\nenabled = true\n" + String.join("\n", configLines) + "\n");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Like {@link #startWithCommands}, and runs the static {@code beforeStart()} of {@code modClass}, loaded by the
     * server's class loader, after the mods' entrypoints and before the start, as another mod's entrypoint would.
     */
    static StandInServer startWithMod(Path runDir, String modClass, String... configLines) {
        writeConfig(runDir, configLines);
        return new StandInServer(runDir, modClass);
    }

    /** Runs one console line and returns the lines it printed, joined by newlines. */
    @SuppressWarnings("unchecked")
    String run(String line) {
        try {
            return String.join("\n", (List<String>) server.getClass().getMethod("runConsoleLine", String.class)
                .invoke(server, line));
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls a public static method of a class the server loaded (a class of the mod or the game). */
    Object call(String className, String method, Class<?>[] types, Object... args) {
        try {
            return Class.forName(className, true, loader).getMethod(method, types).invoke(null, args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    Path world() {
        return runDir.resolve("world");
    }

    void stop() {
        run("stop");
    }
}
