package net.allalia.compat;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Stream;

import net.allalia.AllaLiaMod;
import net.allalia.api.worldprofile.StructureGenerationRules;
import net.minecraft.class_1959;
import net.minecraft.class_2382;
import net.minecraft.class_2794;
import net.minecraft.class_2897;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3232;
import net.minecraft.class_3754;
import net.minecraft.class_5321;
import net.minecraft.class_5485;
import net.minecraft.class_6871;
import net.minecraft.class_6872;
import net.minecraft.class_6874;
import net.minecraft.class_6880;
import net.minecraft.class_6885;
import net.minecraft.class_7059;
import net.minecraft.class_7225;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/**
 * Helpers for {@link StructureGenerationRules}: structure-set filtering and frequency
 * scaling, resolved against the structure-set registry of the hosting server.
 *
 * <p>For the FLAT generator the filtered sets are stored as the structure overrides of the
 * {@link class_3232} config. Noise generators are wrapped in a
 * {@link StructureFilterNoiseChunkGenerator}.
 *
 * <p>{@code apply(...)} returns the original {@code class_2794} unchanged when no
 * structure rules are active. When rules are active but the generator is an unsupported
 * type, it logs a warning (gated on {@code generation.warnOnPartialRules}) and returns the
 * generator unchanged.
 *
 * <p><b>Terrain application lives in {@link TerrainGenerationOps}</b>; this class
 * only handles structure-set filtering and frequency scaling.
 *
 * <p><b>Supported types:</b> {@link class_3754} and {@link StructureFilterNoiseChunkGenerator}
 * (wrapped with the filtered sets), and {@link net.minecraft.class_2897} (structure overrides).
 * Other generators are left unchanged.
 */
public final class StructureGenerationOps {

    private StructureGenerationOps() {
    }

    /**
     * Returns a chunk generator that applies the structure rules.
     * If neither structure-set filters nor frequency multipliers are active, returns {@code base}
     * unchanged. Supports {@link class_3754}, {@link StructureFilterNoiseChunkGenerator}, and
     * {@link class_2897}. For unsupported types with rules active, optionally logs a warning
     * and returns the generator unchanged.
     *
     * @param server the server instance, used to look up the structure-set registry
     * @see TerrainGenerationOps#apply(class_2794, TerrainGenerationRules, net.minecraft.server.MinecraftServer)
     */
    public static class_2794 apply(class_2794 base,
                                    StructureGenerationRules rules,
                                    MinecraftServer server) {
        if (rules == null) return base;
        // isNone counts as a rule because it empties the allowed list even when both the whitelist
        // and the disable list are empty.
        final boolean hasRules = rules.isNone() || !rules.getWhitelist().isEmpty() || !rules.getDisable().isEmpty();
        final boolean hasMultiplier = !rules.getFrequencyMultiplier().isEmpty();
        // The same instance is returned, so callers can tell by identity that nothing changed.
        if (!hasRules && !hasMultiplier) return base;

        class_7225<class_7059> structureSets = server.method_30611()
                .method_46762(class_7924.field_41248);
        // When hasRules is true, filterStructureSets always returns a present value, so the orElse
        // is never reached. With only multipliers, the sets the generator already allows (a flat
        // config's overrides or an earlier wrap's sets) are listed, or every set when it limits
        // none, so individual entries can be replaced.
        class_6885<class_7059> own = base instanceof class_2897 flat
                ? flat.method_28545().method_41139().orElse(null) : extractAllowedSets(base);
        class_6885<class_7059> allowed = hasRules
                ? filterStructureSets(structureSets, rules).orElse(class_6885.method_40246())
                : own != null ? own : class_6885.method_40242(streamAll(structureSets).toList());
        // Scaling runs after filtering, so only allowed sets are rebuilt.
        if (hasMultiplier) allowed = scaleFrequencies(allowed, rules.getFrequencyMultiplier());

        // Flat generators take the sets as structure overrides; noise generators (raw or
        // already wrapped) are wrapped again, keeping the existing generation-settings getter.
        // Anything else is returned unchanged.
        if (base instanceof class_2897 flat) {
            // Flat generators take the result as structure overrides, keeping their layers.
            return withFlatStructureOverrides(flat, Optional.of(allowed));
        }
        // Wrapping the inner generator rather than base keeps a wrapper from nesting inside
        // another wrapper.
        class_3754 noise = unwrapNoise(base);
        if (noise != null) {
            // The getter is taken from base before rewrapping, so a carver-stripping getter from
            // an earlier wrap survives. Allowed sets from an earlier wrap are replaced, not
            // intersected.
            Function<class_6880<class_1959>, class_5485> getter = extractGenerationGetter(base);
            return StructureFilterNoiseChunkGenerator.wrap(noise, allowed, getter);
        }
        if (AllaLiaMod.getConfig().getGeneration().isWarnOnPartialRules()) {
            AllaLiaMod.LOGGER.warn("[allalia] Structure rules not applied: unsupported chunk generator {} — see docs/LIMITATIONS.md", base.getClass().getSimpleName());
        }
        return base;
    }

    /**
     * Returns a flat generator config with no structures, the given biome and no layers.
     */
    public static class_3232 skyblockConfig(class_6880<class_1959> airBiome) {
        // The empty holder set inside Optional.of means no structures; an empty Optional would not
        // mean the same.
        return new class_3232(
                Optional.of(class_6885.method_40246()),
                airBiome,
                List.of());
    }

    /**
     * Returns a FLAT chunk generator built from the skyblock {@link net.minecraft.class_3232}.
     */
    public static class_2897 skyblockGenerator(class_3232 config) {
        return new class_2897(config);
    }

    // ----- helpers ------------------------------------------------------------------------

    /**
     * Returns {@link Optional#empty()} if the rules are non-restrictive (whitelist+disable
     * both empty), otherwise the resolved allowed structure sets.
     */
    public static Optional<class_6885<class_7059>> filterStructureSets(
            class_7225<class_7059> registry,
            StructureGenerationRules rules) {
        // isNone takes precedence over both lists.
        if (rules.isNone()) {
            // Empty allowed list — no structures generate
            return Optional.of(class_6885.method_40246());
        }
        // The registry is streamed once; kept entries keep registry order.
        List<class_6880<class_7059>> all = streamAll(registry).toList();

        // A non-empty whitelist wins. The disable list is then ignored entirely.
        if (!rules.getWhitelist().isEmpty()) {
            Set<String> wanted = normalizeIds(rules.getWhitelist());
            List<class_6880<class_7059>> kept = new ArrayList<>();
            for (class_6880<class_7059> entry : all) {
                if (matchesAny(entry, wanted)) kept.add(entry);
            }
            return Optional.of(class_6885.method_40242(kept));
        }

        if (!rules.getDisable().isEmpty()) {
            Set<String> disabled = normalizeIds(rules.getDisable());
            List<class_6880<class_7059>> kept = new ArrayList<>();
            for (class_6880<class_7059> entry : all) {
                if (!matchesAny(entry, disabled)) kept.add(entry);
            }
            return Optional.of(class_6885.method_40242(kept));
        }

        // This is reached only when no rule restricts anything.
        return Optional.empty();
    }

    /**
     * Returns the wrappable {@link class_3754} delegate for {@code base} — the generator
     * itself for {@link class_3754}, or the wrapped delegate for {@link StructureFilterNoiseChunkGenerator}.
     * {@code null} for any other generator.
     */
    static class_3754 unwrapNoise(class_2794 base) {
        // A raw noise generator is checked first; a wrapper yields its delegate, so callers always
        // receive an unwrapped class_3754.
        if (base instanceof class_3754 noiseChunkGenerator) return noiseChunkGenerator;
        if (base instanceof StructureFilterNoiseChunkGenerator wrapper) {
            return wrapper.getDelegate();
        }
        return null;
    }

    /**
     * Extracts the biome generation-settings getter from a chunk generator, needed to rebuild
     * a {@link StructureFilterNoiseChunkGenerator} with custom settings (e.g. carver stripping).
     * For {@link StructureFilterNoiseChunkGenerator}, reuses the wrapper's existing getter;
     * for any other generator, builds a fresh getter from {@link class_1959#method_30970()}.
     */
    static Function<class_6880<class_1959>, class_5485> extractGenerationGetter(class_2794 base) {
        if (base instanceof StructureFilterNoiseChunkGenerator wrapper) {
            // This reuses the wrapper's per-biome lookup, so custom settings from an earlier wrap
            // carry over.
            return wrapper::method_44216;
        }
        return biome -> biome.comp_349().method_30970();
    }

    /**
     * Null here means allow all once the generator is passed to
     * StructureFilterNoiseChunkGenerator.
     */
    static class_6885<class_7059> extractAllowedSets(class_2794 base) {
        if (base instanceof StructureFilterNoiseChunkGenerator wrapper) {
            return wrapper.getAllowedStructureSets();
        }
        return null;
    }

    private static class_2897 withFlatStructureOverrides(class_2897 base,
                                                            Optional<class_6885<class_7059>> overrides) {
        // Builds a fresh config carrying the overrides, the old biome and the old layers.
        class_3232 old = base.method_28545();
        class_3232 fresh = new class_3232(
                overrides,
                old.method_14326(),
                old.method_14327());
        return new class_2897(fresh);
    }

    /**
     * Applies {@link StructureGenerationRules#getFrequencyMultiplier()} to the matched structure
     * sets. For sets placed with a {@link class_6872}, divides {@code spacing} by the multiplier
     * so that a structure rolls roughly {@code multiplier}× as often.
     *
     * <p>Per-structure matching is by registry path (the part after {@code ':'}). This is a
     * conscious trade-off: if two namespaces both add a structure with the same path
     * (e.g. {@code minecraft:village_plains} vs {@code modx:village_plains}), a multiplier
     * keyed {@code village_plains} would apply to both rather than only intended one.</p>
     *
     * <p>Only {@link class_6872} placements are changed. {@link class_6871} (concentric-rings)
     * and other placements keep their original placement; when
     * {@code generation.warnOnPartialRules} is set, a warning is logged for each skipped set.</p>
     */
    private static class_6885<class_7059> scaleFrequencies(
            class_6885<class_7059> allowed,
            Map<String, Float> multipliers) {
        List<class_6880<class_7059>> out = new ArrayList<>();
        for (var entry : allowed) {
            Float multiplier = multiplierFor(entry, multipliers);
            // An absent or exactly 1.0 multiplier keeps the original entry untouched, with no copy
            // made.
            if (multiplier == null || multiplier == 1.0f) {
                out.add(entry);
                continue;
            }
            class_7059 set = entry.comp_349();
            class_6874 placement = set.comp_511();
            if (placement instanceof class_6872 spread) {
                // Spacing is scaled first, because separation is clamped against the new spacing.
                // Example: spacing 32 with separation 8 at multiplier 4 gives 8 and 7.
                int newSpacing = StructureSpacing.scaleSpacing(spread.method_41632(), multiplier);
                int newSeparation = StructureSpacing.scaleSeparation(spread.method_41633(), newSpacing);
                class_6872 scaled = copyScaled(spread, newSpacing, newSeparation);
                // The rebuilt set keeps the original structure list (comp_510); only its placement
                // is replaced.
                out.add(class_6880.method_40223(new class_7059(set.comp_510(), scaled)));
                continue;
            }
            // Concentric-rings sets are logged by set id; other placement types are logged by
            // class name. The warnings are gated on the same config flag.
            if (placement instanceof class_6871 && AllaLiaMod.getConfig().getGeneration().isWarnOnPartialRules()) {
                AllaLiaMod.LOGGER.warn(
                        "[allalia] Structure frequencyMultiplier skipped for concentric-rings placement ({}) — see docs/LIMITATIONS.md",
                        entry.method_40230().map(k -> k.method_29177().toString()).orElse("unknown"));
            } else if (!(placement instanceof class_6871) && AllaLiaMod.getConfig().getGeneration().isWarnOnPartialRules()) {
                AllaLiaMod.LOGGER.warn(
                        "[allalia] Structure frequencyMultiplier skipped for placement {} — see docs/LIMITATIONS.md",
                        placement.getClass().getSimpleName());
            }
            // A set that cannot be scaled is still kept, never dropped.
            out.add(entry);
        }
        return class_6885.method_40242(out);
    }

    /**
     * Returns the multiplier for a matched structure set, or {@code null} if the map contains
     * no entry that this set matches. Supports both fully-qualified ids ("minecraft:village_plains")
     * and path-only keys ("village_plains").
     */
    private static Float multiplierFor(class_6880<class_7059> entry,
                                       Map<String, Float> multipliers) {
        if (multipliers == null || multipliers.isEmpty()) {
            return null;
        }
        // Matching uses lowercased keys, but the direct lookups below use keys as written. A
        // mixed-case key is therefore found only by the fallback scan.
        Set<String> ids = normalizeIds(new ArrayList<>(multipliers.keySet()));
        if (!matchesAny(entry, ids)) {
            return null;
        }
        // Look up by the set's exact key first, then by path.
        Optional<class_5321<class_7059>> setKey = entry.method_40230();
        if (setKey.isPresent()) {
            class_2960 id = setKey.get().method_29177();
            // An exact full-id key beats a path-only key for the same set.
            Float byFull = multipliers.get(id.toString());
            if (byFull != null) {
                return byFull;
            }
            Float byPath = multipliers.get(id.method_12832());
            if (byPath != null) {
                return byPath;
            }
        }
        // Fall back to scanning the map for any matching key.
        for (var e : multipliers.entrySet()) {
            // This reaches keys that match only through a structure id or a substring. The first
            // match in the map's iteration order wins.
            if (matchesAny(entry, normalizeIds(List.of(e.getKey())))) {
                return e.getValue();
            }
        }
        return null;
    }

    /**
     * Field handles on {@link class_6874}, looked up by type once at class init, used to copy
     * a {@link class_6872} with new spacing/separation. A missing field fails class init.
     */
    private static final Field LOCATE_OFFSET = instanceField(class_6874.class, class_2382.class);
    /**
     * Each field is the first non-static field declared on class_6874 whose type is exactly the
     * given class. Fields of subclasses and superclasses are not searched.
     */
    private static final Field FREQUENCY_METHOD = instanceField(class_6874.class, class_6874.class_7154.class);
    private static final Field FREQUENCY = instanceField(class_6874.class, float.class);
    private static final Field SALT = instanceField(class_6874.class, int.class);
    private static final Field EXCLUSION = instanceField(class_6874.class, Optional.class);

    private static Field instanceField(Class<?> owner, Class<?> type) {
        for (Field f : owner.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) continue;
            // The comparison is by identity, so a subtype of the requested class does not match.
            if (f.getType() == type) {
                f.setAccessible(true);
                return f;
            }
        }
        // This runs during static initialization, so a missing field makes the whole class
        // unusable.
        throw new ExceptionInInitializerError(new NoSuchFieldException(
                owner.getName() + " instance field of type " + type.getName()));
    }

    private static class_6872 copyScaled(class_6872 source, int newSpacing, int newSeparation) {
        try {
            class_2382 locateOffset = (class_2382) LOCATE_OFFSET.get(source);
            class_6874.class_7154 frequencyMethod = (class_6874.class_7154) FREQUENCY_METHOD.get(source);
            float frequency = FREQUENCY.getFloat(source);
            int salt = SALT.getInt(source);
            @SuppressWarnings("unchecked")
            Optional<class_6874.class_7152> exclusion = (Optional<class_6874.class_7152>) EXCLUSION.get(source);
            // Salt, exclusion, offset and frequency are copied from the source. Only spacing and
            // separation change; method_41634 is read through its accessor.
            return new class_6872(locateOffset, frequencyMethod, frequency, salt,
                    exclusion, newSpacing, newSeparation, source.method_41634());
        } catch (ReflectiveOperationException e) {
            // Surface reflection failures rather than silently dropping the multiplier.
            throw new IllegalStateException("Could not copy RandomSpreadStructurePlacement", e);
        }
    }

    private static Stream<class_6880<class_7059>> streamAll(class_7225<class_7059> registry) {
        // The cast widens each registry reference to the holder type used throughout this class.
        return registry.method_42017().map(e -> (class_6880<class_7059>) e);
    }

    private static Set<String> normalizeIds(List<String> ids) {
        Set<String> out = new HashSet<>();
        for (String id : ids) {
            // Null and blank ids are dropped. Locale.ROOT keeps lowercasing independent of the
            // default locale.
            if (id != null && !id.isBlank()) {
                out.add(id.toLowerCase(Locale.ROOT));
            }
        }
        return out;
    }

    /**
     * Returns true if the set's id or the id of any structure in it is listed (full id or path),
     * or if a listed path is a substring of a structure path or of the set path.
     */
    private static boolean matchesAny(class_6880<class_7059> setEntry, Set<String> ids) {
        // Resolve the class_7059 entry to its registry key
        Optional<class_5321<class_7059>> setKey = setEntry.method_40230();
        if (setKey.isPresent()) {
            class_2960 id = setKey.get().method_29177();
            // An exact match on either the full id or the path of the set itself is enough.
            if (ids.contains(id.toString().toLowerCase(Locale.ROOT))
                    || ids.contains(id.method_12832().toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        // Also check the individual structures inside the set
        class_7059 set = setEntry.comp_349();
        for (class_7059.class_7060 weighted : set.comp_510()) {
            Optional<class_5321<class_3195>> structureKey = weighted.comp_512().method_40230();
            // Structures without a key are skipped, including the substring check.
            if (structureKey.isEmpty()) continue;
            class_2960 id = structureKey.get().method_29177();
            if (ids.contains(id.toString().toLowerCase(Locale.ROOT))
                    || ids.contains(id.method_12832().toLowerCase(Locale.ROOT))) {
                return true;
            }
            // Substring match on the path (e.g. "village" matches "minecraft:village_plains").
            for (String wanted : ids) {
                String path = pathOf(wanted);
                // An empty path is skipped because every string contains the empty string, which
                // would match every set.
                if (!path.isEmpty() && (id.method_12832().contains(path)
                        || setKey.isPresent() && setKey.get().method_29177().method_12832().contains(path))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String pathOf(String id) {
        try {
            if (id.contains(":")) {
                // When the id cannot be parsed, the whole lowercased string, colon included, is
                // used as the path.
                return class_2960.method_60654(id).method_12832().toLowerCase(Locale.ROOT);
            }
            return id.toLowerCase(Locale.ROOT);
        } catch (Exception e) {
            return id.toLowerCase(Locale.ROOT);
        }
    }
}
