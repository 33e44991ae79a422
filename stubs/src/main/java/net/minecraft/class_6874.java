package net.minecraft;

import java.util.Optional;

// Stand-in for Minecraft's class_6874 (a structure placement): the fields every placement has. The
// mod copies them by reflection, one field per type, so each type appears once here.
public abstract class class_6874 {
    private final class_2382 locateOffset;
    private final class_7154 frequencyReductionMethod;
    private final float frequency;
    private final int salt;
    private final Optional<class_7152> exclusionZone;

    protected class_6874(class_2382 locateOffset, class_7154 frequencyReductionMethod, float frequency,
            int salt, Optional<class_7152> exclusionZone) {
        this.locateOffset = locateOffset;
        this.frequencyReductionMethod = frequencyReductionMethod;
        this.frequency = frequency;
        this.salt = salt;
        this.exclusionZone = exclusionZone;
    }

    /** Keeps a set away from the chunks of another set. */
    public record class_7152(class_6880<class_7059> otherSet, int chunkCount) {
    }

    /** How the frequency thins out placements. */
    public enum class_7154 {
        DEFAULT
    }
}
