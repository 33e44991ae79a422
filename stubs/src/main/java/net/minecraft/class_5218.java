package net.minecraft;

// Stand-in for Minecraft's class_5218 (a path relative to the world save folder).
public final class class_5218 {
    public static final class_5218 field_24188 = new class_5218(".");
    public static final class_5218 PLAYERDATA = new class_5218("playerdata");

    private final String relativePath;

    private class_5218(String relativePath) {
        this.relativePath = relativePath;
    }

    public String getRelativePath() {
        return relativePath;
    }
}
