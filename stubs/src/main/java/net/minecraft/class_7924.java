/*
 * Holds only six registry keys, far fewer than Minecraft's class, each named in the minecraft
 * namespace.
 */
package net.minecraft;

// Stand-in for Minecraft's class_7924 (the keys of the registries): the registries the mod looks up.
public final class class_7924 {
    public static final class_5321<class_2378<class_1937>> field_41223 = key("dimension");
    public static final class_5321<class_2378<class_1959>> field_41236 = key("worldgen/biome");
    public static final class_5321<class_2378<class_2874>> field_41241 = key("dimension_type");
    public static final class_5321<class_2378<class_5284>> field_41243 = key("worldgen/noise_settings");
    public static final class_5321<class_2378<class_7059>> field_41248 = key("worldgen/structure_set");
    public static final class_5321<class_2378<class_8197>> field_43089 = key("worldgen/multi_noise_biome_source_parameter_list");

    private class_7924() {
    }

    private static <T> class_5321<class_2378<T>> key(String path) {
        return class_5321.method_29180(class_2960.method_60655("minecraft", path));
    }
}
