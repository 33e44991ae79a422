package net.minecraft;

import java.util.Optional;

// Stand-in for Minecraft's class_6871 (a concentric-rings structure placement): ring distance,
// spread and count.
public final class class_6871 extends class_6874 {
    private final int distance;
    private final int spread;
    private final int count;

    public class_6871(class_2382 locateOffset, class_6874.class_7154 frequencyReductionMethod, float frequency,
            int salt, Optional<class_6874.class_7152> exclusionZone, int distance, int spread, int count) {
        super(locateOffset, frequencyReductionMethod, frequency, salt, exclusionZone);
        this.distance = distance;
        this.spread = spread;
        this.count = count;
    }
}
