package net.allalia.fabric.command;

import net.allalia.command.AllaLiaCommands;
import net.allalia.config.AllaLiaConfig;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

/**
 * Registers allaLia commands, handing the config to the command tree.
 */
public final class CommandRegistry {

    private CommandRegistry() {
    }

    /**
     * Always registers the callback. Whether commands appear is left to
     * AllaLiaCommands.register, which receives the config.
     */
    public static void register(AllaLiaConfig config) {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
            AllaLiaCommands.register(dispatcher, config)
        );
    }
}
