package net.allalia.api;

import java.util.Collection;

import net.allalia.access.DimensionAccessManager;
import net.allalia.api.events.DimensionEventRegistrar;
import net.allalia.api.ext.ExtensionRegistryView;
import net.allalia.registry.ModDimensionScope;

/**
 * Public facade for the dimension API.
 * Obtained via {@link DimensionArchitectRuntime#get()}.
 */
public interface DimensionArchitect {

    DimensionAccessManager access();

    /**
     * Returns a fluent builder for this id. Calling build() on it yields the DimensionHandle.
     */
    DimensionBuilder builder(String id);

    Collection<DimensionHandle> listDimensions();

    /**
     * Takes the same id string form as builder(String).
     */
    DimensionHandle getDimension(String id);

    boolean hasDimension(String id);

    /** Access the event registrar — mods subscribe to lifecycle events. */
    DimensionEventRegistrar events();

    /** Access the extension registry view. */
    ExtensionRegistryView extensions();

    /**
     * Create a mod-scoped dimension namespace.
     *
     * @param modId mod identifier
     * @return a scope facade for the given modId
     */
    ModDimensionScope registerMod(String modId);
}
