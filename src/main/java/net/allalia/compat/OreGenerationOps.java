/*
 * Checks whether ore rules were requested for a noise-based generator and, if so, logs a warning;
 * every path returns base unchanged. normalizeOreId applies the same naming rule as
 * CreateCommandFlags.normalizeOreId.
 */
package net.allalia.compat;

import java.util.Locale;
import java.util.Map;

import net.allalia.AllaLiaMod;
import net.allalia.api.worldprofile.OreGenerationRules;
import net.minecraft.class_2794;
import net.minecraft.class_3754;
import net.minecraft.server.MinecraftServer;

/**
 * Ore rules are <b>not</b> applied: duplicate placed-feature entries risk crashing
 * {@code FeatureIndexer}. Configs that request ore rules are logged and no-op.
 */
public final class OreGenerationOps {
    private OreGenerationOps() {
    }

    public static class_2794 apply(class_2794 base, OreGenerationRules rules, @SuppressWarnings("unused") MinecraftServer server) {
        if (rules == null) {
            return base;
        }
        class_3754 noise = StructureGenerationOps.unwrapNoise(base);
        if (noise == null) {
            AllaLiaMod.LOGGER.warn(
                    "[allalia] Ore rules not applied: unsupported generator {} — see docs/LIMITATIONS.md",
                    base.getClass().getSimpleName());
            return base;
        }

        Map<String, Float> multiply = rules.getMultiply();
        // Rules count as requested when either the multiply map or the depth range is non-empty,
        // but only multiply appears in the warning.
        boolean hasRules = (multiply != null && !multiply.isEmpty())
                || (rules.getDepthRange() != null && !rules.getDepthRange().isEmpty());
        if (!hasRules) {
            return base;
        }

        AllaLiaMod.LOGGER.warn(
                "[allalia] Ore rules stored but NOT applied (FeatureIndexer crash risk: "
                        + "local PlacedFeature / duplicate entries). Requested multiply={} — see docs/LIMITATIONS.md",
                multiply);
        return base;
    }

    /**
     * "Diamond" becomes "minecraft:diamond_ore", namespaced ids are only trimmed and lowercased,
     * and null or blank input is returned unchanged.
     */
    public static String normalizeOreId(String id) {
        if (id == null || id.isBlank()) {
            return id;
        }
        String n = id.trim().toLowerCase(Locale.ROOT);
        if (!n.contains(":")) {
            return "minecraft:" + n + (n.endsWith("_ore") ? "" : "_ore");
        }
        return n;
    }
}
