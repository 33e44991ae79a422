package net.minecraft;

import java.util.Optional;

// Stand-in for Minecraft's class_6872 (a random-spread structure placement): spacing and
// separation in chunks, and the spread type.
public final class class_6872 extends class_6874 {
    private final int spacing;
    private final int separation;
    private final SpreadType spreadType;

    public class_6872(class_2382 locateOffset, class_6874.class_7154 frequencyReductionMethod, float frequency,
            int salt, Optional<class_6874.class_7152> exclusionZone, int spacing, int separation,
            SpreadType spreadType) {
        super(locateOffset, frequencyReductionMethod, frequency, salt, exclusionZone);
        this.spacing = spacing;
        this.separation = separation;
        this.spreadType = spreadType;
    }

    public int method_41632() {
        return spacing;
    }

    public int method_41633() {
        return separation;
    }

    public SpreadType method_41634() {
        return spreadType;
    }

    @Override
    public String toString() {
        return "RandomSpread[spacing=" + spacing + ", separation=" + separation + "]";
    }

    /** How a placement is spread inside its grid cell. */
    public enum SpreadType {
        LINEAR,
        TRIANGULAR
    }
}
