package net.minecraft;

// Stand-in for Minecraft's class_2902 (height maps): only the kinds of height the mod asks for.
public final class class_2902 {
    private class_2902() {
    }

    /** A kind of height map. */
    public enum class_2903 {
        field_13197,
        field_13194,
        field_13203
    }
}
