/*
 * Rebuilds a noise-based chunk generator so that its biome source follows BiomeGenerationRules,
 * returning the input generator whenever the rules cannot be applied. apply unwraps the noise
 * generator through StructureGenerationOps. A single-entry whitelist is treated as a one-biome
 * request and goes to applyFixedBiome; any other rules filter the overworld climate entry list in
 * filterMultiNoise. Both paths build a new class_3754 with the supplied or existing settings and
 * pass it to rewrap, which restores any structure filter wrapper the input had. Unsupported cases
 * and lookup failures are logged and fall back to the original generator.
 */
package net.allalia.compat;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import net.allalia.AllaLiaMod;
import net.allalia.api.worldprofile.BiomeGenerationRules;
import net.minecraft.class_1959;
import net.minecraft.class_1966;
import net.minecraft.class_1992;
import net.minecraft.class_2794;
import net.minecraft.class_2960;
import net.minecraft.class_3754;
import net.minecraft.class_4766;
import net.minecraft.class_5284;
import net.minecraft.class_5321;
import net.minecraft.class_5485;
import net.minecraft.class_6544;
import net.minecraft.class_6880;
import net.minecraft.class_6885;
import net.minecraft.class_7059;
import net.minecraft.class_7924;
import net.minecraft.class_8197;
import net.minecraft.class_8198;
import net.minecraft.server.MinecraftServer;

/**
 * Biome rules as <em>climate entry filters</em> on {@link class_3754} noise (the biome list
 * itself); falls back to fixed single biome when whitelist is exactly one entry.
 */
public final class BiomeGenerationOps {
    private BiomeGenerationOps() {
    }

    public static class_2794 apply(
            class_2794 base,
            BiomeGenerationRules rules,
            MinecraftServer server,
            class_6880<class_5284> settingsOptional) {
        if (rules == null) {
            return base;
        }
        class_3754 noise = StructureGenerationOps.unwrapNoise(base);
        if (noise == null) {
            AllaLiaMod.LOGGER.warn(
                    "[allalia] Biome rules not applied: unsupported generator {} — see docs/LIMITATIONS.md",
                    base.getClass().getSimpleName());
            return base;
        }
        // An explicit settings holder takes priority; otherwise the unwrapped generator's own
        // settings are reused for the rebuilt generator.
        class_6880<class_5284> settings = settingsOptional != null ? settingsOptional : noise.method_41541();

        List<String> whitelist = rules.getWhitelist();
        // Only a list of exactly one id skips climate filtering. With two or more ids, or with a
        // null or empty list, filtering proceeds, and an empty whitelist admits every biome.
        if (whitelist != null && whitelist.size() == 1) {
            return applyFixedBiome(base, whitelist.get(0), server, settingsOptional);
        }

        // Null means the source is not multi-noise, the parameter list could not be read, or
        // filtering left nothing; in each case base is kept as is.
        class_1966 filtered = filterMultiNoise(noise.method_12098(), rules, server);
        if (filtered == null) {
            return base;
        }
        return rewrap(base, new class_3754(filtered, settings));
    }

    public static class_2794 applyFixedBiome(
            class_2794 base,
            String biomeId,
            MinecraftServer server,
            class_6880<class_5284> settingsOptional) {
        class_3754 noise = StructureGenerationOps.unwrapNoise(base);
        if (noise == null) {
            AllaLiaMod.LOGGER.warn(
                    "[allalia] Fixed biome not applied: unsupported generator {} — see docs/LIMITATIONS.md",
                    base.getClass().getSimpleName());
            return base;
        }
        class_6880<class_5284> settings = settingsOptional != null ? settingsOptional : noise.method_41541();
        try {
            // Any exception from parsing the id or looking it up in the registry is caught below,
            // and base is returned.
            class_5321<class_1959> key = class_5321.method_29179(
                    class_7924.field_41236,
                    class_2960.method_60654(biomeId));
            class_6880<class_1959> entry = server.method_30611()
                    .method_46762(class_7924.field_41236)
                    .method_46747(key);
            return rewrap(base, new class_3754(new class_1992(entry), settings));
        } catch (Exception e) {
            AllaLiaMod.LOGGER.warn("[allalia] Could not apply fixed biome {}: {}", biomeId, e.getMessage());
            return base;
        }
    }

    /**
     * Reads the structure allow-set and generation getter from the previous generator before
     * rebuilding. A plain generator with no allowed set is returned bare. An existing
     * StructureFilterNoiseChunkGenerator is always wrapped again, even when the set is null.
     */
    private static class_2794 rewrap(class_2794 previous, class_3754 rebuilt) {
        class_6885<class_7059> allowed = StructureGenerationOps.extractAllowedSets(previous);
        Function<class_6880<class_1959>, class_5485> getter = StructureGenerationOps.extractGenerationGetter(previous);
        if (allowed == null && !(previous instanceof StructureFilterNoiseChunkGenerator)) {
            return rebuilt;
        }
        return StructureFilterNoiseChunkGenerator.wrap(rebuilt, allowed, getter);
    }

    /** Filters multi-noise entries when supported; otherwise warns and returns null. */
    private static class_1966 filterMultiNoise(
            class_1966 current,
            BiomeGenerationRules rules,
            MinecraftServer server) {
        // The entries come from the overworld parameter list in the registry rather than from the
        // current source, so only the type of current is checked.
        class_6544.class_6547<class_6880<class_1959>> entries = resolveEntries(current, server);
        if (entries == null) {
            AllaLiaMod.LOGGER.warn(
                    "[allalia] Biome blacklist/whitelist not applied: biome source is not multi-noise — see docs/LIMITATIONS.md");
            return null;
        }

        Set<String> blacklist = toIdSet(rules.getBlacklist());
        Set<String> whitelist = toIdSet(rules.getWhitelist());
        Map<String, Float> frequency = rules.getFrequency();

        List<Pair<class_6544.class_4762, class_6880<class_1959>>> filtered = new ArrayList<>();
        for (Pair<class_6544.class_4762, class_6880<class_1959>> pair : entries.method_38128()) {
            class_6880<class_1959> biome = pair.getSecond();
            String id = biomeId(biome);
            if (id == null) {
                continue;
            }
            // Blacklist entries are compared with the full lowercased id only, while the whitelist
            // also accepts the path alone, so a whitelist entry "desert" admits
            // "minecraft:desert".
            if (!blacklist.isEmpty() && blacklist.contains(id)) {
                continue;
            }
            if (!whitelist.isEmpty() && !whitelist.contains(id) && !whitelist.contains(pathOnly(id))) {
                continue;
            }
            filtered.add(pair);
            // Frequency is approximated by adding copies of the same climate entry, looked up
            // first by full id and then by path. A multiplier of 3.0 rounds to 3 and adds 2
            // copies, 2.4 adds 1, and values of 1.0 or less add none. The extra count is capped at
            // 8, so 20.0 adds 8.
            if (frequency != null && !frequency.isEmpty()) {
                Float mult = frequency.get(id);
                if (mult == null) {
                    mult = frequency.get(pathOnly(id));
                }
                if (mult != null && mult > 1.0f) {
                    int extra = Math.min(8, Math.round(mult) - 1);
                    for (int i = 0; i < extra; i++) {
                        filtered.add(pair);
                    }
                }
            }
        }

        if (frequency != null && !frequency.isEmpty()) {
            AllaLiaMod.LOGGER.info(
                    "[allalia] Biome frequency applied best-effort via climate entry duplication — see docs/LIMITATIONS.md");
        }

        // An empty result would leave no biome to place, so null makes the caller keep the
        // original source.
        if (filtered.isEmpty()) {
            AllaLiaMod.LOGGER.warn(
                    "[allalia] Biome filter removed all entries; keeping original biome source — see docs/LIMITATIONS.md");
            return null;
        }

        return class_4766.method_49501(new class_6544.class_6547<>(filtered));
    }

    private static class_6544.class_6547<class_6880<class_1959>> resolveEntries(
            class_1966 source,
            MinecraftServer server) {
        // Only a class_4766 instance is treated as multi-noise; any other source returns null
        // without a registry lookup.
        if (source instanceof class_4766) {
            try {
                class_6880<class_8197> overworld = server.method_30611()
                        .method_46762(class_7924.field_43089)
                        .method_46747(class_8198.field_42992);
                return overworld.comp_349().method_49507();
            } catch (Exception e) {
                AllaLiaMod.LOGGER.warn("[allalia] Could not read overworld biome parameter list: {}", e.getMessage());
                return null;
            }
        }
        return null;
    }

    /**
     * Lowercases the ids and drops null or blank entries. A null list gives an empty set, which
     * filterMultiNoise treats as no restriction.
     */
    private static Set<String> toIdSet(List<String> ids) {
        Set<String> out = new HashSet<>();
        if (ids == null) {
            return out;
        }
        for (String id : ids) {
            if (id != null && !id.isBlank()) {
                out.add(id.toLowerCase(Locale.ROOT));
            }
        }
        return out;
    }

    /**
     * Returns null for a holder without a registry key, and filterMultiNoise then skips that
     * entry.
     */
    private static String biomeId(class_6880<class_1959> biome) {
        Optional<class_5321<class_1959>> key = biome.method_40230();
        return key.map(k -> k.method_29177().toString().toLowerCase(Locale.ROOT)).orElse(null);
    }

    /**
     * Strips the namespace, so "minecraft:plains" becomes "plains"; an id without a colon is
     * returned as is.
     */
    private static String pathOnly(String id) {
        int idx = id.indexOf(':');
        return idx >= 0 ? id.substring(idx + 1) : id;
    }
}
