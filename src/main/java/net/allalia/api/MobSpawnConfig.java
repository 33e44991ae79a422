/*
 * Immutable mob-spawn rule: an enabled flag plus a list of allowed mob type IDs, where an empty
 * list with spawning enabled means any mob may spawn.
 */
package net.allalia.api;

import java.util.Collections;
import java.util.List;

public final class MobSpawnConfig {

    private final boolean enabled;
    private final List<String> allowedMobTypes;

    private MobSpawnConfig(boolean enabled, List<String> allowedMobTypes) {
        this.enabled = enabled;
        // Null becomes empty and other lists are copied, so only(null) or only(List.of()) holds
        // the same state as all(); a null element makes List.copyOf throw NullPointerException.
        this.allowedMobTypes = allowedMobTypes == null ? List.of() : List.copyOf(allowedMobTypes);
    }

    // ------------------------------------------------------------------
    // Factories
    // ------------------------------------------------------------------

    /** Mob spawning is disabled in this dimension. */
    public static MobSpawnConfig disabled() {
        return new MobSpawnConfig(false, List.of());
    }

    /** All mobs may spawn. */
    public static MobSpawnConfig all() {
        return new MobSpawnConfig(true, List.of());
    }

    /** Only the given mob type IDs may spawn. */
    public static MobSpawnConfig only(List<String> allowedMobTypes) {
        return new MobSpawnConfig(true, allowedMobTypes);
    }

    // ------------------------------------------------------------------
    // Accessors
    // ------------------------------------------------------------------

    public boolean isEnabled() {
        // When false the type list is always empty, since only disabled() passes false.
        return enabled;
    }

    public List<String> getAllowedMobTypes() {
        return Collections.unmodifiableList(allowedMobTypes);
    }
}
