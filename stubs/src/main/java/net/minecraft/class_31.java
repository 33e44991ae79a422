package net.minecraft;

// Stand-in for Minecraft's class_31 (the save's level properties): rules and time of the main worlds.
public class class_31 implements class_5219, class_5268 {
    private final class_1928 gameRules = new class_1928();
    private long time;
    private long timeOfDay;

    @Override
    public class_5268 method_27859() {
        return this;
    }

    @Override
    public class_1928 method_146() {
        return gameRules;
    }

    @Override
    public long method_188() {
        return time;
    }

    @Override
    public long method_217() {
        return timeOfDay;
    }

    @Override
    public void method_29034(long time) {
        this.time = time;
    }

    @Override
    public void method_29035(long timeOfDay) {
        this.timeOfDay = timeOfDay;
    }
}
