package net.allalia.api.ext;

/** Registers extra commands. */
public interface CommandExtension {
    /**
     * Separate from the id given to registerCommandExtension, which is the one that must be
     * unique.
     */
    String id();

    /** Minimum permission level required for the registered root. */
    int requiredOpLevel();

    void register(CommandRegistrationContext context);
}
