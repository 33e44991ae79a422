/*
 * Holds four fixed inspection flags, set in the constructor and returned unchanged by their
 * getters.
 */
package net.allalia.config;

public final class InspectionConfig {

    private final boolean listShowUnloaded;
    private final boolean listMarkManagedTag;
    private final boolean infoShowCreator;
    private final boolean infoVerboseDefault;

    /**
     * In the defaults built by AllaLiaConfig, only infoVerboseDefault is false.
     */
    public InspectionConfig(boolean listShowUnloaded, boolean listMarkManagedTag,
                            boolean infoShowCreator, boolean infoVerboseDefault) {
        this.listShowUnloaded    = listShowUnloaded;
        this.listMarkManagedTag  = listMarkManagedTag;
        this.infoShowCreator     = infoShowCreator;
        this.infoVerboseDefault  = infoVerboseDefault;
    }

    public boolean isListShowUnloaded()   { return listShowUnloaded; }
    public boolean isListMarkManagedTag() { return listMarkManagedTag; }
    public boolean isInfoShowCreator()    { return infoShowCreator; }
    public boolean isInfoVerboseDefault() { return infoVerboseDefault; }
}
