/*
 * Gives a dimension its own level properties layered on the server's save properties and
 * main-world properties. Game rules are either shared with the main world or taken from
 * method_27325 on its rules, as chosen by customRules. Time of day and game time are kept per
 * instance in plain fields.
 */
package net.allalia.impl;

import net.minecraft.class_1928;
import net.minecraft.class_27;
import net.minecraft.class_5219;
import net.minecraft.class_5268;
import net.minecraft.server.MinecraftServer;

public final class IsolatedLevelProperties extends class_27 {
    private final class_1928 gameRules;
    private final boolean rulesLinked;
    private long timeOfDay;
    private long time;

    /**
     * Every instance starts at this time of day instead of the main world's.
     */
    private static final long DEFAULT_START_TIME_OF_DAY = 1000L;

    public static IsolatedLevelProperties create(MinecraftServer server, boolean customRules) {
        return new IsolatedLevelProperties(
            server.method_27728(),
            (class_5268) server.method_30002().method_8401(),
            customRules
        );
    }

    private IsolatedLevelProperties(class_5219 saveProperties, class_5268 worldProperties, boolean customRules) {
        super(saveProperties, worldProperties);
        this.rulesLinked = !customRules;
        // Without custom rules, the main world's rules object itself is kept, so changes through
        // either side are seen by both; areRulesLinked reports this case.
        this.gameRules = customRules
            ? worldProperties.method_146().method_27325()
            : worldProperties.method_146();
        this.timeOfDay = DEFAULT_START_TIME_OF_DAY;
        // Game time is copied once here, and later changes in the main world do not reach this
        // field.
        this.time = worldProperties.method_188();
    }

    public boolean areRulesLinked() {
        return rulesLinked;
    }

    @Override
    public class_1928 method_146() {
        return gameRules;
    }

    /**
     * This getter and the setters below only touch this instance's fields, never the main world's
     * properties.
     */
    public long method_217() {
        return timeOfDay;
    }

    public void method_29035(long timeOfDay) {
        this.timeOfDay = timeOfDay;
    }

    @Override
    public long method_188() {
        return time;
    }

    public void method_29034(long time) {
        this.time = time;
    }
}
