package net.minecraft;

import java.util.List;

// Stand-in for Minecraft's class_5284 (noise generator settings): plain values, the components in
// the order the mod passes them. Blocks are held by id and the surface rule by its type id.
public record class_5284(
        Shape comp_474,
        class_2960 comp_475,
        class_2960 comp_476,
        class_6953 comp_477,
        class_2960 comp_478,
        List<class_6544.class_4762> comp_538,
        int comp_479,
        boolean comp_480,
        boolean comp_481,
        boolean comp_482,
        boolean comp_483) {

    public static final class_5321<class_5284> field_26355 = key("overworld");
    public static final class_5321<class_5284> field_26356 = key("amplified");
    public static final class_5321<class_5284> field_26357 = key("nether");
    public static final class_5321<class_5284> field_26358 = key("end");
    public static final class_5321<class_5284> field_26359 = key("caves");

    /** The settings used when none can be read: overworld-shaped, with a router of zeros. */
    public static class_5284 method_44323() {
        return new class_5284(new Shape(-64, 384), block("stone"), block("water"), constantRouter(0.0),
                class_2960.method_60655("minecraft", "sequence"), List.of(), 63, false, true, true, false);
    }

    /** A router whose every density function is the same constant. */
    public static class_6953 constantRouter(double value) {
        class_6910 c = class_6916.method_40480(value);
        return new class_6953(c, c, c, c, c, c, c, c, c, c, c, c, c, c, c);
    }

    private static class_2960 block(String path) {
        return class_2960.method_60655("minecraft", path);
    }

    private static class_5321<class_5284> key(String path) {
        return class_5321.method_29179(class_7924.field_41243, class_2960.method_60655("minecraft", path));
    }

    /** The vertical extent of the noise: bottom Y and height. */
    public record Shape(int minY, int height) {
    }
}
