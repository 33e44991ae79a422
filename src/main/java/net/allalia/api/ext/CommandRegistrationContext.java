/*
 * Callback surface through which a CommandExtension adds literal commands that run a Runnable. It
 * can also add string-argument commands whose handler receives the invoking actor and the value.
 */
package net.allalia.api.ext;

import java.util.UUID;

/**
 * Stable wrapper so extensions never touch Brigadier directly.
 */
public interface CommandRegistrationContext {
    void literal(String name, Runnable action);

    void stringArgument(String name, StringArgumentHandler handler);

    interface CommandActor {
        UUID playerId();

        String name();

        void sendFeedback(String message);
    }

    @FunctionalInterface
    interface StringArgumentHandler {
        /**
         * The int returned by the handler is the command's result code.
         */
        int run(CommandActor actor, String value);
    }
}
