package net.minecraft;

// Stand-in for Minecraft's class_3949 (a listener told of chunk generation progress).
public interface class_3949 {
    void method_17669(class_1923 spawnPos);

    void method_17670(class_1923 pos, class_2806 status);

    void method_17675();

    void method_17671();
}
