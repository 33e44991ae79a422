package net.minecraft;

// Stand-in for Minecraft's class_3229 (a layer of a flat generator's config): its thickness. Like all
// terrain here, the layers read as stone.
public final class class_3229 {
    private final int thickness;

    public class_3229(int thickness, class_2248 block) {
        this.thickness = thickness;
    }

    int thickness() {
        return thickness;
    }
}
