package net.minecraft;

import java.nio.file.Path;

// Stand-in for Minecraft's class_32 (the folder of world saves) and its class_5143 (one open save).
public class class_32 {
    private final Path savesDirectory;

    public class_32(Path savesDirectory) {
        this.savesDirectory = savesDirectory;
    }

    public class_5143 createSession(String levelName) {
        return new class_5143(savesDirectory.resolve(levelName));
    }

    /** One world save: its folder and the folders of its dimensions. */
    public static class class_5143 {
        private final Path directory;

        public class_5143(Path directory) {
            this.directory = directory;
        }

        public Path method_27010(class_5218 savePath) {
            return directory.resolve(savePath.getRelativePath()).normalize();
        }

        public Path method_27424(class_5321<class_1937> worldKey) {
            if (worldKey.equals(class_1937.field_25179)) {
                return directory;
            }
            if (worldKey.equals(class_1937.field_25180)) {
                return directory.resolve("DIM-1");
            }
            if (worldKey.equals(class_1937.field_25181)) {
                return directory.resolve("DIM1");
            }
            class_2960 id = worldKey.method_29177();
            return directory.resolve("dimensions").resolve(id.method_12836()).resolve(id.method_12832());
        }
    }
}
