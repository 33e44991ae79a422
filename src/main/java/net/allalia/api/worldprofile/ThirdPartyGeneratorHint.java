package net.allalia.api.worldprofile;

/**
 * Optional hint allowing AllaLia to cooperate with third-party generation mods.
 */
public final class ThirdPartyGeneratorHint {

    /**
     * Both values are stored as given, including null.
     */
    private final String modId;
    private final String generatorId;

    public ThirdPartyGeneratorHint(String modId, String generatorId) {
        this.modId = modId;
        this.generatorId = generatorId;
    }

    public String getModId() {
        return modId;
    }

    public String getGeneratorId() {
        return generatorId;
    }
}
