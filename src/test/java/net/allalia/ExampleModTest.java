package net.allalia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The example mod in examples/gardens, on the class path under the Maven profile "example" only. */
class ExampleModTest {

    @Test
    void theExampleModsGardensAreThereAndItsCommandAndListenerWork(@TempDir Path runDir) {
        // Without the commands config this writes, allalia list would fail to parse, as
        // LauncherTest shows.
        StandInServer server = StandInServer.startWithCommands(runDir);
        String list = server.run("allalia list");
        assertTrue(list.contains("- gardens:rose (FLAT, LOADED) [managed]"), list);
        assertTrue(list.contains("- gardens:grotto (CUSTOM, LOADED) [managed]"), list);
        assertFalse(list.contains("sandbox") || list.contains("orchard") || list.contains("volcano"), list);
        // Dimension folders sit at world/allalia/<namespace>/<path>, so gardens:rose is the rose
        // folder here.
        Path gardens = server.world().resolve("allalia/gardens");
        assertTrue(Files.isRegularFile(gardens.resolve("rose/metadata.json")));
        assertFalse(Files.exists(gardens.resolve("orchard")) || Files.exists(gardens.resolve("sandbox")));

        assertEquals("gardens:rose FLAT seed 1000, LOADED, theme roses", server.run("allalia gardens rose"));
        assertTrue(server.run("allalia info gardens:rose -verbose").contains("Attachment gardens:theme: roses"));
        assertEquals("Could not create the dimension: Dimension creation denied by event handler: volcano",
            server.run("allalia create volcano nether"));
        server.run("join bob");
        server.run("op bob");
        // bob joins and is made op first, and the refusal comes back as a message addressed to
        // bob.
        assertEquals("[to bob] You are not allowed to do that in this dimension.", server.run("as bob allalia tp gardens:rose"));
        server.stop();
    }
}
