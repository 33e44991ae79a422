/*
 * Describes which structures may generate: a none flag, a whitelist, a list of disabled ids and
 * per-structure frequency multipliers. Instances come either from none(), which sets the flag, or
 * from the nested Builder, whose collections are copied to immutable ones on build. The builder's
 * flag starts false and every setter writes false, so only none() yields an instance whose
 * isNone() is true.
 */
package net.allalia.api.worldprofile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StructureGenerationRules {

    private final boolean none;
    private final List<String> whitelist;
    private final List<String> disable;
    private final Map<String, Float> frequencyMultiplier;

    private StructureGenerationRules(boolean none,
                                    List<String> whitelist,
                                    List<String> disable,
                                    Map<String, Float> frequencyMultiplier) {
        this.none = none;
        // Null collections become empty ones; List.copyOf and Map.copyOf throw
        // NullPointerException on null ids or values.
        this.whitelist = whitelist == null ? List.of() : List.copyOf(whitelist);
        this.disable = disable == null ? List.of() : List.copyOf(disable);
        this.frequencyMultiplier = frequencyMultiplier == null ? Map.of() : Map.copyOf(frequencyMultiplier);
    }

    public boolean isNone() { return none; }
    public List<String> getWhitelist() { return whitelist; }
    public List<String> getDisable() { return disable; }
    public Map<String, Float> getFrequencyMultiplier() { return Collections.unmodifiableMap(frequencyMultiplier); }

    public static Builder builder() { return new Builder(); }

    public static StructureGenerationRules none() {
        return new StructureGenerationRules(true, List.of(), List.of(), Map.of());
    }

    public static final class Builder {
        private boolean none;
        private List<String> whitelist;
        private List<String> disable;
        private Map<String, Float> frequencyMultiplier;

        private Builder() { }

        /**
         * Replaces any earlier whitelist, whereas disable and frequencyMultiplier accumulate
         * across calls.
         */
        public Builder whitelist(String... structureIds) {
            this.whitelist = List.of(structureIds);
            this.none = false;
            return this;
        }

        public Builder disable(String structureId) {
            if (this.disable == null) {
                this.disable = new ArrayList<>();
            } else if (!(this.disable instanceof ArrayList)) {
                this.disable = new ArrayList<>(this.disable);
            }
            // Duplicates are kept: disabling the same id twice stores it twice in the built list.
            this.disable.add(structureId);
            this.none = false;
            return this;
        }

        public Builder frequencyMultiplier(String structureId, float multiplier) {
            if (this.frequencyMultiplier == null) {
                this.frequencyMultiplier = new HashMap<>();
            } else if (!(this.frequencyMultiplier instanceof HashMap)) {
                this.frequencyMultiplier = new HashMap<>(this.frequencyMultiplier);
            }
            // A repeated id overwrites: ("x", 2f) then ("x", 0.5f) leaves 0.5.
            this.frequencyMultiplier.put(structureId, multiplier);
            this.none = false;
            return this;
        }

        public StructureGenerationRules build() {
            // whitelist may still be null here; the constructor turns it into an empty list.
            return new StructureGenerationRules(
                    none,
                    whitelist,
                    disable != null ? List.copyOf(disable) : List.of(),
                    frequencyMultiplier != null ? Map.copyOf(frequencyMultiplier) : Map.of()
            );
        }
    }
}
