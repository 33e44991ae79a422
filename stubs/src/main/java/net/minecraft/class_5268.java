package net.minecraft;

// Stand-in for Minecraft's class_5268 (a world's own properties): game rules and time.
public interface class_5268 {
    class_1928 method_146();

    long method_188();

    long method_217();

    void method_29034(long time);

    void method_29035(long timeOfDay);
}
