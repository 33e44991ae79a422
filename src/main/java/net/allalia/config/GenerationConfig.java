/*
 * Holds five fixed generation flags, each set once in the constructor and returned unchanged by
 * its getter.
 */
package net.allalia.config;

public final class GenerationConfig {

    private final boolean applyStructureRules;
    private final boolean applyBiomeRules;
    private final boolean applyTerrainRules;
    private final boolean applyOreRules;
    private final boolean warnOnPartialRules;

    /**
     * Takes the flags in field order. All five are true in the defaults built by AllaLiaConfig, so
     * a false value only appears when a caller passes it.
     */
    public GenerationConfig(boolean applyStructureRules, boolean applyBiomeRules,
                            boolean applyTerrainRules, boolean applyOreRules,
                            boolean warnOnPartialRules) {
        this.applyStructureRules = applyStructureRules;
        this.applyBiomeRules     = applyBiomeRules;
        this.applyTerrainRules   = applyTerrainRules;
        this.applyOreRules       = applyOreRules;
        this.warnOnPartialRules  = warnOnPartialRules;
    }

    public boolean isApplyStructureRules() { return applyStructureRules; }
    public boolean isApplyBiomeRules()     { return applyBiomeRules; }
    public boolean isApplyTerrainRules()   { return applyTerrainRules; }
    public boolean isApplyOreRules()       { return applyOreRules; }
    public boolean isWarnOnPartialRules()  { return warnOnPartialRules; }
}
