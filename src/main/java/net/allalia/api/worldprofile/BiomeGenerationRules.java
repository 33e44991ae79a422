/*
 * Holds immutable biome filters for world generation: a blacklist, a whitelist and per-biome
 * frequency multipliers, assembled through the nested Builder. The builder keeps mutable state
 * between calls, and the private constructor copies every collection, so later builder calls never
 * change an instance already built.
 */
package net.allalia.api.worldprofile;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BiomeGenerationRules {

    private final List<String> blacklist;
    private final List<String> whitelist;
    private final Map<String, Float> frequency;

    private BiomeGenerationRules(List<String> blacklist, List<String> whitelist, Map<String, Float> frequency) {
        // A null collection becomes an empty one; List.copyOf and Map.copyOf throw
        // NullPointerException on a null id, key or value, so a null entry fails at build time.
        this.blacklist = blacklist == null ? List.of() : List.copyOf(blacklist);
        this.whitelist = whitelist == null ? List.of() : List.copyOf(whitelist);
        this.frequency = frequency == null ? Map.of() : Map.copyOf(frequency);
    }

    public List<String> getBlacklist() { return blacklist; }
    public List<String> getWhitelist() { return whitelist; }
    public Map<String, Float> getFrequency() { return Collections.unmodifiableMap(frequency); }

    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        private List<String> blacklist;
        private List<String> whitelist;
        private Map<String, Float> frequency;

        private Builder() { }

        /**
         * Each call replaces the previous list rather than appending:
         * blacklist("a").blacklist("b") leaves only b.
         */
        public Builder blacklist(String... biomeIds) { this.blacklist = List.of(biomeIds); return this; }
        public Builder whitelist(String... biomeIds) { this.whitelist = List.of(biomeIds); return this; }
        public Builder frequency(String biomeId, float multiplier) {
            if (this.frequency == null) {
                this.frequency = new HashMap<>();
            } else if (!(this.frequency instanceof HashMap)) {
                this.frequency = new HashMap<>(this.frequency);
            }
            // A repeated id keeps the last value: frequency("x", 2f).frequency("x", 0.5f) stores
            // 0.5.
            this.frequency.put(biomeId, multiplier);
            return this;
        }

        public BiomeGenerationRules build() {
            return new BiomeGenerationRules(
                    blacklist,
                    whitelist,
                    frequency != null ? Map.copyOf(frequency) : null
            );
        }
    }
}
