package net.allalia.persistence;

import net.allalia.api.DimensionHandle;

/** Saves, loads and deletes the persisted metadata of managed dimensions. */
public interface DimensionPersistenceManager {

    /** Writes the handle's current state as its snapshot. */
    void save(DimensionHandle handle);

    /** Returns the saved snapshot for the id, or null when there is none or it cannot be read. */
    DimensionSnapshot load(String dimensionId);

    /** Removes everything persisted for the id. */
    void delete(String dimensionId);
}
