/*
 * Decides whether a dimension's local id may be used. The rules come from the safety config, or
 * from a SafetyConfig built with three true arguments when the config can't be read.
 */
package net.allalia.impl;

import net.allalia.AllaLiaMod;
import net.allalia.config.SafetyConfig;

public final class PathSafety {

    private PathSafety() {}

    public static boolean isSafeDimensionLocalId(String localId) {
        if (localId == null || localId.isBlank()) {
            return false;
        }

        SafetyConfig safety = safetyOrDefaults();

        // With the guard on, any slash, backslash or ".." rejects the id. With it off only ".." is
        // refused, so "a/b" then passes.
        if (safety.isPathTraversalGuard()) {
            if (localId.contains("..") || localId.contains("/") || localId.contains("\\")) {
                return false;
            }
        } else {
            if (localId.contains("..")) {
                return false;
            }
        }

        // "." alone contains no "..", so it is caught here.
        if (".".equals(localId)) {
            return false;
        }

        if (safety.isForbidReservedIds()) {
            // Only exact lower-case matches are refused; "Overworld" or "minecraft:overworld"
            // pass.
            return switch (localId) {
                case "overworld", "the_nether", "the_end" -> false;
                default -> true;
            };
        }

        return true;
    }

    private static SafetyConfig safetyOrDefaults() {
        try {
            return AllaLiaMod.getConfig().getSafety();
        } catch (IllegalStateException ignored) {
            return new SafetyConfig(true, true, true);
        }
    }
}
