package net.allalia.compat;

/**
 * Pure-logic helper for scaling random-spread placement {@code spacing}/{@code separation}
 * under a frequency multiplier.
 *
 * <ul>
 *   <li>{@code spacing} — chunk grid interval; higher = rarer.</li>
 *   <li>{@code scaledSpacing = max(1, round(spacing / multiplier))}. (Multiplier &gt; 1
 *       makes structures more common; &lt; 1 makes them rarer.)</li>
 *   <li>{@code separation} — minimum-chunk gap inside a grid cell; kept strictly
 *       less than {@code spacing}.</li>
 * </ul>
 */
public final class StructureSpacing {

    private StructureSpacing() {}

    /**
     * Scales a {@code spacing} value by a frequency multiplier, rounding to the nearest integer
     * (chunk distance). A multiplier of 1.0 preserves spacing; 2.0 halves it (more common);
     * values below 1 increase spacing (rarer). Non-positive or NaN multipliers leave spacing
     * unchanged. Clamped to {@code >= 1}.
     *
     * <p>Spacing counts chunks, so each unit is sixteen blocks.</p>
     */
    public static int scaleSpacing(int base, float multiplier) {
        // Non-positive and NaN multipliers keep the base spacing, still clamped to at least 1.
        // Example: base 0 gives 1.
        if (multiplier <= 0.0F || Float.isNaN(multiplier)) {
            return Math.max(1, base);
        }
        // The division is done in float. Examples: 32/2.0 gives 16, 32/0.5 gives 64, and 3/4.0
        // rounds 0.75 to 1. A huge quotient saturates at Integer.MAX_VALUE.
        return Math.max(1, Math.round(base / multiplier));
    }

    /**
     * Returns a separation that stays strictly under {@code newSpacing}. Also clamps to {@code >= 0}.
     */
    public static int scaleSeparation(int baseSeparation, int newSpacing) {
        // Examples: separation 8 with new spacing 5 gives 4; with new spacing 1 it gives 0.
        int maxSeparation = Math.max(0, newSpacing - 1);
        return Math.max(0, Math.min(baseSeparation, maxSeparation));
    }
}
