/*
 * Keeps set blocks in a plain map, with no chunks, block updates or neighbour notifications, which
 * Minecraft's world has.
 */
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

// Stand-in for Minecraft's class_1937 (a world): the blocks set in it, its key, type and properties.
public abstract class class_1937 implements class_5539 {
    public static final class_5321<class_1937> field_25179 = key("overworld");
    public static final class_5321<class_1937> field_25180 = key("the_nether");
    public static final class_5321<class_1937> field_25181 = key("the_end");

    protected final Map<class_2338, class_2680> blocks = new HashMap<>();
    private final class_5321<class_1937> key;
    private final class_6880<class_2874> dimensionEntry;
    private final class_5268 properties;

    protected class_1937(class_5321<class_1937> key, class_6880<class_2874> dimensionEntry, class_5268 properties) {
        this.key = key;
        this.dimensionEntry = dimensionEntry;
        this.properties = properties;
    }

    private static class_5321<class_1937> key(String path) {
        return class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("minecraft", path));
    }

    public class_5321<class_1937> method_27983() {
        return key;
    }

    public class_6880<class_2874> method_40134() {
        return dimensionEntry;
    }

    public class_5268 method_8401() {
        return properties;
    }

    public class_1928 method_8450() {
        return properties.method_146();
    }

    public abstract MinecraftServer method_8503();

    @Override
    public int method_31607() {
        return dimensionEntry.comp_349().comp_651();
    }

    @Override
    public int method_31605() {
        return dimensionEntry.comp_349().comp_652();
    }

    /**
     * Unless a subclass overrides terrainAt, an unset position gives air even outside the height
     * range, where Minecraft gives void air.
     */
    public class_2680 method_8320(class_2338 pos) {
        class_2680 set = blocks.get(pos);
        return set != null ? set : terrainAt(pos);
    }

    /** The block a position holds when nothing was set there. */
    protected class_2680 terrainAt(class_2338 pos) {
        return class_2246.field_10124.method_9564();
    }

    public boolean method_8501(class_2338 pos, class_2680 state) {
        if (pos.method_10264() < method_31607() || pos.method_10264() >= method_31600()) {
            return false;
        }
        blocks.put(pos, state);
        return true;
    }
}
