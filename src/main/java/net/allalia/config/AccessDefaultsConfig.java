/*
 * Holds the default access settings as fixed values: a mode string plus four flags, all set once
 * in the constructor and read back through getters.
 */
package net.allalia.config;

public final class AccessDefaultsConfig {

    public static final String MODE_OPEN = "OPEN";
    public static final String MODE_MANAGED = "MANAGED";

    private final String  defaultMode;
    private final boolean guestHasJoin;
    private final boolean guestHasInteract;
    private final boolean ownerIsCreator;
    private final boolean denyMessageInChat;

    public AccessDefaultsConfig(String defaultMode, boolean guestHasJoin, boolean guestHasInteract,
                                boolean ownerIsCreator, boolean denyMessageInChat) {
        // A null mode becomes OPEN. Any other string is stored unchanged, including unknown ones.
        this.defaultMode      = defaultMode == null ? MODE_OPEN : defaultMode;
        this.guestHasJoin     = guestHasJoin;
        this.guestHasInteract = guestHasInteract;
        this.ownerIsCreator   = ownerIsCreator;
        this.denyMessageInChat = denyMessageInChat;
    }

    public String getDefaultMode()          { return defaultMode; }
    /**
     * The comparison ignores case, so "managed" also counts. Every other value, OPEN included,
     * gives false.
     */
    public boolean isManagedDefault()       { return MODE_MANAGED.equalsIgnoreCase(defaultMode); }
    public boolean isGuestHasJoin()         { return guestHasJoin; }
    public boolean isGuestHasInteract()     { return guestHasInteract; }
    public boolean isOwnerIsCreator()       { return ownerIsCreator; }
    public boolean isDenyMessageInChat()    { return denyMessageInChat; }
}
