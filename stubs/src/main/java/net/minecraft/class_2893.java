package net.minecraft;

// Stand-in for Minecraft's class_2893 (generation steps): only the carver step type, which no
// stand-in code hands out, as the stand-in carves nothing.
public final class class_2893 {
    private class_2893() {
    }

    /** A carving step. */
    public enum class_2894 {
    }
}
