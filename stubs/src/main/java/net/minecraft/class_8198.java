package net.minecraft;

// Stand-in for Minecraft's class_8198 (the vanilla multi-noise parameter list keys): the keys the
// mod names.
public final class class_8198 {
    public static final class_5321<class_8197> field_42991 = key("nether");
    public static final class_5321<class_8197> field_42992 = key("overworld");

    private class_8198() {
    }

    private static class_5321<class_8197> key(String path) {
        return class_5321.method_29179(class_7924.field_43089, class_2960.method_60655("minecraft", path));
    }
}
