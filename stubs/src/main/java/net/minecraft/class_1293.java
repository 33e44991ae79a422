/*
 * Keeps and stores only the effect id, duration and amplifier, while Minecraft's effect instance
 * also carries ambient, particle and icon flags.
 */
package net.minecraft;

// Stand-in for Minecraft's class_1293 (a status effect on a player): its id, duration and amplifier, as NBT.
public final class class_1293 {
    private final String id;
    private final int duration;
    private final int amplifier;

    public class_1293(String id, int duration, int amplifier) {
        this.id = id;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public class_2520 method_5582() {
        class_2487 nbt = new class_2487();
        nbt.method_10582("id", id);
        nbt.method_10569("duration", duration);
        nbt.method_10569("amplifier", amplifier);
        return nbt;
    }

    public static class_1293 method_5583(class_2487 nbt) {
        return nbt.method_10545("id") ? new class_1293(nbt.method_10558("id"), nbt.method_10550("duration"), nbt.method_10550("amplifier")) : null;
    }

    @Override
    public String toString() {
        return id + " " + amplifier + " (" + duration + " ticks)";
    }
}
