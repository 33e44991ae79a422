package net.minecraft.server;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_3176;

// Stand-in for Minecraft's server Main: starts the dedicated server in the run folder (--universe) and reads
// console lines from standard input.
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        Path runDir = Path.of("run");
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--universe")) {
                runDir = Path.of(args[i + 1]);
            }
        }
        start(runDir).runConsole();
    }

    /** Creates and starts the server on the calling thread. */
    public static class_3176 start(Path runDir) throws Exception {
        Files.createDirectories(runDir);
        class_3176 server = new class_3176(runDir);
        server.start();
        return server;
    }
}
