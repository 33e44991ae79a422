package net.minecraft;

import com.mojang.datafixers.util.Pair;

import java.util.List;

// Stand-in for Minecraft's class_6544 (multi-noise climate helpers): a climate point and a list of
// biomes by climate point.
public final class class_6544 {
    private class_6544() {
    }

    /** A climate point. */
    public record class_4762(float temperature, float humidity, float continentalness, float erosion,
            float depth, float weirdness, float offset) {
    }

    /** A climate noise sampler: only the type, as the stand-in samples no noise (callers pass null). */
    public static final class Sampler {
        private Sampler() {
        }
    }

    /** Values by climate point. */
    public static final class class_6547<T> {
        private final List<Pair<class_4762, T>> entries;

        public class_6547(List<Pair<class_4762, T>> entries) {
            this.entries = List.copyOf(entries);
        }

        public List<Pair<class_4762, T>> method_38128() {
            return entries;
        }
    }
}
