/*
 * Stores per-ore generation multipliers and vertical ranges, built through the nested Builder and
 * copied into unmodifiable maps by the private constructor. Each range is a two-element int array
 * with minimum Y at index 0 and maximum at index 1.
 */
package net.allalia.api.worldprofile;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class OreGenerationRules {

    private final Map<String, Float> multiply;
    private final Map<String, int[]> depthRange;

    private OreGenerationRules(Map<String, Float> multiply, Map<String, int[]> depthRange) {
        this.multiply = multiply == null ? Map.of() : Map.copyOf(multiply);
        this.depthRange = depthRange == null ? Map.of() : copyDepthRanges(depthRange);
    }

    /**
     * Copies each array's first two values into a new array, so the result shares no arrays with
     * the input; null values stay null, and an array shorter than two throws
     * ArrayIndexOutOfBoundsException.
     */
    private static Map<String, int[]> copyDepthRanges(Map<String, int[]> depthRange) {
        Map<String, int[]> out = new HashMap<>();
        depthRange.forEach((k, v) -> out.put(k, v == null ? null : new int[]{v[0], v[1]}));
        return Collections.unmodifiableMap(out);
    }

    public Map<String, Float> getMultiply() { return Collections.unmodifiableMap(multiply); }
    public Map<String, int[]> getDepthRange() { return depthRange; }

    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        private Map<String, Float> multiply;
        private Map<String, int[]> depthRange;

        private Builder() { }

        public Builder multiply(String oreId, float multiplier) {
            // Copies the whole map on every call; repeated calls for one ore keep only the last
            // multiplier.
            this.multiply = multiply == null ? new HashMap<>() : new HashMap<>(multiply);
            this.multiply.put(oreId, multiplier);
            return this;
        }

        /**
         * No order check between bounds: depthRange("x", 16, -64) stores {16, -64} as given.
         */
        public Builder depthRange(String oreId, int minY, int maxY) {
            this.depthRange = depthRange == null ? new HashMap<>() : new HashMap<>(depthRange);
            this.depthRange.put(oreId, new int[] { minY, maxY });
            return this;
        }

        public OreGenerationRules build() {
            return new OreGenerationRules(multiply, depthRange);
        }
    }
}
