/*
 * Holds four fixed lifecycle flags, set in the constructor and returned unchanged by their
 * getters.
 */
package net.allalia.config;

public final class LifecycleConfig {

    private final boolean unloadBlocksIfPlayers;
    private final boolean deleteRequiresUnloadFirst;
    private final boolean closeWorldOnUnload;
    private final boolean tickTimeIsolated;

    /**
     * Stores the flags in parameter order with no checks. The defaults built by AllaLiaConfig pass
     * true, false, true, false.
     */
    public LifecycleConfig(boolean unloadBlocksIfPlayers, boolean deleteRequiresUnloadFirst,
                           boolean closeWorldOnUnload, boolean tickTimeIsolated) {
        this.unloadBlocksIfPlayers      = unloadBlocksIfPlayers;
        this.deleteRequiresUnloadFirst  = deleteRequiresUnloadFirst;
        this.closeWorldOnUnload         = closeWorldOnUnload;
        this.tickTimeIsolated           = tickTimeIsolated;
    }

    public boolean isUnloadBlocksIfPlayers()      { return unloadBlocksIfPlayers; }
    public boolean isDeleteRequiresUnloadFirst()  { return deleteRequiresUnloadFirst; }
    public boolean isCloseWorldOnUnload()         { return closeWorldOnUnload; }
    public boolean isTickTimeIsolated()           { return tickTimeIsolated; }
}
