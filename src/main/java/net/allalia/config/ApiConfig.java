/*
 * Holds four fixed API switches, set once by the constructor and returned unchanged by their
 * getters, with no derived values or checks.
 */
package net.allalia.config;

public final class ApiConfig {

    private final boolean allowHotCreate;
    private final boolean allowHotDelete;
    private final boolean modCallContextRequiredForFilter;
    private final boolean fireLifecycleEvents;

    /**
     * All four values are stored as given. In the defaults built by AllaLiaConfig, only
     * modCallContextRequiredForFilter starts false.
     */
    public ApiConfig(boolean allowHotCreate, boolean allowHotDelete,
                     boolean modCallContextRequiredForFilter, boolean fireLifecycleEvents) {
        this.allowHotCreate                 = allowHotCreate;
        this.allowHotDelete                 = allowHotDelete;
        this.modCallContextRequiredForFilter = modCallContextRequiredForFilter;
        this.fireLifecycleEvents            = fireLifecycleEvents;
    }

    public boolean isAllowHotCreate()        { return allowHotCreate; }
    public boolean isAllowHotDelete()        { return allowHotDelete; }
    public boolean isModCallContextRequiredForFilter() { return modCallContextRequiredForFilter; }
    public boolean isFireLifecycleEvents()   { return fireLifecycleEvents; }
}
