/*
 * Storage contract for dimension snapshots keyed by dimension id; load returns an Optional, since
 * an id may have no snapshot.
 */
package net.allalia.api.ext;

import java.util.Optional;

import net.allalia.persistence.DimensionSnapshot;

/** Pluggable persistence for dimension snapshots. */
public interface PersistenceBackend {
    void save(DimensionSnapshot snapshot);
    Optional<DimensionSnapshot> load(String dimensionId);
    void delete(String dimensionId);
}
