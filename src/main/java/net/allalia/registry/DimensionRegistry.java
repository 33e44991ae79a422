package net.allalia.registry;

import java.util.Collection;

import net.allalia.api.DimensionHandle;
import net.allalia.api.DimensionId;

/** Look-ups of managed dimensions by typed id and by namespace. */
public interface DimensionRegistry {

    /** Returns the dimension with this id, or null. */
    DimensionHandle get(DimensionId id);

    boolean has(DimensionId id);

    Collection<DimensionHandle> list();

    /** Every dimension whose id is in the given namespace. */
    Collection<DimensionHandle> listByNamespace(String namespace);
}
