package net.allalia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start: the launcher applies the mod's mixins and the console reaches the mod. */
class LauncherTest {

    @Test
    void theServerIsMixedAndTheConsoleReachesTheMod(@TempDir Path runDir) throws ClassNotFoundException {
        StandInServer server = StandInServer.start(runDir);
        assertTrue(Class.forName("net.allalia.impl.AllaLiaServerAccess", false, server.loader).isInstance(server.server));
        assertTrue(Files.isRegularFile(runDir.resolve("config/allalia-config.toml")));
        assertEquals("Config reloaded.", server.run("allalia reload-config"));
        // Position 8 is just past "allalia ", so the root word matched but list did not under this
        // config.
        assertTrue(server.run("allalia list").startsWith("Incorrect argument for command at position 8"));
        server.stop();
    }
}
