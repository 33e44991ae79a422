/*
 * Knows only seven boolean rules, with vanilla's defaults of all on except keepInventory.
 */
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

// Stand-in for Minecraft's class_1928 (a world's game rules): the boolean rules the mod sets.
public class class_1928 {
    public static final class_4313<class_4310> field_19390 = new class_4313<>("doMobSpawning");
    public static final class_4313<class_4310> field_19396 = new class_4313<>("doDaylightCycle");
    public static final class_4313<class_4310> field_19389 = new class_4313<>("keepInventory");
    public static final class_4313<class_4310> field_19406 = new class_4313<>("doWeatherCycle");
    public static final class_4313<class_4310> field_19387 = new class_4313<>("doFireTick");
    public static final class_4313<class_4310> field_19388 = new class_4313<>("mobGriefing");
    public static final class_4313<class_4310> field_19395 = new class_4313<>("naturalRegeneration");

    private final Map<String, class_4310> rules = new LinkedHashMap<>();

    public class_1928() {
        for (class_4313<class_4310> key : java.util.List.of(field_19390, field_19396, field_19389, field_19406,
                field_19387, field_19388, field_19395)) {
            rules.put(key.name, new class_4310(!key.name.equals("keepInventory")));
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T method_20746(class_4313<T> key) {
        return (T) rules.get(key.name);
    }

    /** A copy that changes independently of this one. */
    public class_1928 method_27325() {
        class_1928 copy = new class_1928();
        rules.forEach((name, rule) -> copy.rules.get(name).value = rule.value);
        return copy;
    }

    /** A rule's key. */
    public static final class class_4313<T> {
        private final String name;

        class_4313(String name) {
            this.name = name;
        }
    }

    /** A boolean rule. */
    public static final class class_4310 {
        private boolean value;

        class_4310(boolean value) {
            this.value = value;
        }

        /**
         * Ignores the server, while Minecraft's rule also notifies the server of the change.
         */
        public void method_20758(boolean value, MinecraftServer server) {
            this.value = value;
        }
    }
}
