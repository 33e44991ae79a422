/*
 * Holds two fixed compatibility flags, both set in the constructor and returned unchanged by their
 * getters, with no defaults or checks.
 */
package net.allalia.config;

public final class CompatConfig {

    private final boolean thirdPartyGeneratorBestEffort;
    private final boolean logIncompatibleGenerators;

    public CompatConfig(boolean thirdPartyGeneratorBestEffort, boolean logIncompatibleGenerators) {
        this.thirdPartyGeneratorBestEffort = thirdPartyGeneratorBestEffort;
        this.logIncompatibleGenerators     = logIncompatibleGenerators;
    }

    public boolean isThirdPartyGeneratorBestEffort() { return thirdPartyGeneratorBestEffort; }
    public boolean isLogIncompatibleGenerators()     { return logIncompatibleGenerators; }
}
