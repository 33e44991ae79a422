// Stand-in for Fabric Loader's server launcher (the host's part): mods, mixins, entrypoints, then the server.
package net.fabricmc.loader.impl.launch;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

/**
 * Starts the stand-in dedicated server with every mod on the class path.
 *
 * <p>Mixin's state is global, so it is booted, and the mods' mixin configs added, once per JVM.
 * Each {@link #prepare} makes a fresh game class loader (through the same transformer), so the
 * game, the Fabric stand-in and the mods start from fresh static state each time.
 */
public final class ServerLauncher {

    private static IMixinTransformer transformer;

    private ServerLauncher() {
    }

    /** Usage: {@code ServerLauncher [run folder]} (default {@code run}). */
    public static void main(String[] args) throws Exception {
        Path runDir = Path.of(args.length > 0 ? args[0] : "run");
        ClassLoader loader = prepare(runDir);
        Thread.currentThread().setContextClassLoader(loader);
        Class.forName("net.minecraft.server.Main", true, loader)
            .getMethod("main", String[].class)
            .invoke(null, (Object) new String[] {"--universe", runDir.toString()});
    }

    /**
     * Boots Mixin (first call only), makes a game class loader, points FabricLoader at
     * {@code runDir} and {@code runDir/config}, and runs every mod's {@code main} entrypoints.
     * Returns the loader: enter the game through reflection on classes loaded by it.
     */
    public static synchronized ClassLoader prepare(Path runDir) {
        try {
            List<JsonObject> mods = readMods();
            if (transformer == null) {
                transformer = bootMixin(mods);
            }
            ClassLoader loader = new ChildFirstClassLoader(MixinBootstrap.class.getClassLoader(), transformer);

            Path configDir = runDir.resolve("config");
            Files.createDirectories(configDir);
            Class.forName("net.fabricmc.loader.api.FabricLoader", true, loader)
                .getMethod("setDirectories", Path.class, Path.class)
                .invoke(null, runDir, configDir);

            Class<?> modInitializer = Class.forName("net.fabricmc.api.ModInitializer", false, loader);
            for (JsonObject mod : mods) {
                for (String entrypoint : strings(mod.getAsJsonObject("entrypoints"), "main")) {
                    Object initializer = Class.forName(entrypoint, true, loader).getDeclaredConstructor().newInstance();
                    modInitializer.getMethod("onInitialize").invoke(initializer);
                }
            }
            return loader;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not prepare the game in " + runDir, e);
        }
    }

    private static IMixinTransformer bootMixin(List<JsonObject> mods) {
        MixinBootstrap.init();
        for (JsonObject mod : mods) {
            for (String config : strings(mod, "mixins")) {
                Mixins.addConfiguration(config);
            }
        }
        // Without these two steps no config is selected and nothing is applied (silently).
        MixinHostService service = (MixinHostService) MixinService.getService();
        service.phaseConsumer.accept(MixinEnvironment.Phase.INIT);
        service.phaseConsumer.accept(MixinEnvironment.Phase.DEFAULT);
        return service.transformerFactory.createTransformer();
    }

    /** Every fabric.mod.json on the class path. */
    private static List<JsonObject> readMods() throws IOException {
        List<JsonObject> mods = new ArrayList<>();
        for (URL url : Collections.list(ServerLauncher.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                mods.add(JsonParser.parseReader(reader).getAsJsonObject());
            }
        }
        return mods;
    }

    /** The strings of an array member, or none when the object or the member is absent. */
    private static List<String> strings(JsonObject object, String member) {
        List<String> values = new ArrayList<>();
        if (object != null && object.has(member)) {
            for (JsonElement element : object.getAsJsonArray(member)) {
                values.add(element.getAsString());
            }
        }
        return values;
    }
}
