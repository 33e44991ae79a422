/*
 * Runs AllaLiaMod.init on an empty config directory and checks three steps in order. First,
 * defaults are written with commands off. Next, an edited file takes effect on reloadConfig. Last,
 * unparsable text is moved aside as a single .bad- file, and defaults are restored and written
 * back.
 */
package net.allalia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import net.allalia.impl.ConfigLoaderImpl;
import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 1: the config that mod start reads through AllaLiaMod.init. */
class ConfigLoadTest {

    @TempDir
    Path runDir;

    @Test
    void writesDefaultsReadsChangesAndMovesABrokenFileAside() throws IOException {
        Path configDir = runDir.resolve("config");
        // FabricLoader's directories are set before init, so the config is created under this
        // test's runDir.
        FabricLoader.setDirectories(runDir, configDir);
        Path toml = configDir.resolve("allalia-config.toml");

        AllaLiaMod.init(new ConfigLoaderImpl());
        assertTrue(Files.isRegularFile(toml));
        assertFalse(AllaLiaMod.getConfig().getCommands().isEnabled());

        Files.writeString(toml, Files.readString(toml).replace("enabled = false", "enabled = true"));
        AllaLiaMod.reloadConfig();
        assertTrue(AllaLiaMod.getConfig().getCommands().isEnabled());

        // The unclosed table header and the doubled = both make this text unparsable TOML.
        Files.writeString(toml, "[commands\nenabled = = true\n");
        AllaLiaMod.reloadConfig();
        assertFalse(AllaLiaMod.getConfig().getCommands().isEnabled());
        try (Stream<Path> files = Files.list(configDir)) {
            assertEquals(1, files.filter(p -> p.getFileName().toString().startsWith("allalia-config.toml.bad-")).count());
        }
        assertTrue(Files.readString(toml).contains("enabled = false"));
    }
}
