package net.allalia.api.ext;

import java.util.UUID;

import net.allalia.access.DimensionPermission;
import net.allalia.api.DimensionHandle;

/** Pluggable per-dimension access decisions. */
public interface AccessPolicyProvider {
    /**
     * AllaLiaServices holds one provider; registering another replaces it.
     */
    boolean check(UUID playerId, DimensionHandle dimension, DimensionPermission permission);
}
