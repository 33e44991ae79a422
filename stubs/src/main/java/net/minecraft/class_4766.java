package net.minecraft;

// Stand-in for Minecraft's class_4766 (a multi-noise biome source): its biomes by climate point.
public final class class_4766 extends class_1966 {
    private final class_6544.class_6547<class_6880<class_1959>> entries;

    private class_4766(class_6544.class_6547<class_6880<class_1959>> entries) {
        this.entries = entries;
    }

    /** A source over the given entries. */
    public static class_4766 method_49501(class_6544.class_6547<class_6880<class_1959>> entries) {
        return new class_4766(entries);
    }

    /** A source over the entries of a registered parameter list. */
    public static class_4766 method_49503(class_6880<class_8197> parameters) {
        return new class_4766(parameters.comp_349().method_49507());
    }

    /** The first entry's biome everywhere: the stand-in samples no climate noise. */
    @Override
    public class_6880<class_1959> method_38109(int x, int y, int z, class_6544.Sampler sampler) {
        return entries.method_38128().get(0).getSecond();
    }
}
