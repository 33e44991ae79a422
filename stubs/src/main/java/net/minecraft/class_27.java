/*
 * Reads go to the wrapped properties; both time setters ignore their value.
 */
package net.minecraft;

// Stand-in for Minecraft's class_27 (properties of an extra world that reads the main world's).
public class class_27 implements class_5268 {
    private final class_5219 saveProperties;
    private final class_5268 worldProperties;

    public class_27(class_5219 saveProperties, class_5268 worldProperties) {
        this.saveProperties = saveProperties;
        this.worldProperties = worldProperties;
    }

    @Override
    public class_1928 method_146() {
        return worldProperties.method_146();
    }

    @Override
    public long method_188() {
        return worldProperties.method_188();
    }

    @Override
    public long method_217() {
        return worldProperties.method_217();
    }

    @Override
    public void method_29034(long time) {
    }

    @Override
    public void method_29035(long timeOfDay) {
    }
}
