package net.minecraft;

// Stand-in for Minecraft's class_8197 (a multi-noise biome parameter list): its biomes by climate
// point.
public final class class_8197 {
    private final class_6544.class_6547<class_6880<class_1959>> entries;

    public class_8197(class_6544.class_6547<class_6880<class_1959>> entries) {
        this.entries = entries;
    }

    public class_6544.class_6547<class_6880<class_1959>> method_49507() {
        return entries;
    }
}
