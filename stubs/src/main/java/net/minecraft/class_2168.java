package net.minecraft;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

// Stand-in for Minecraft's class_2168 (who runs a command): the console or a player, with a permission level.
public class class_2168 {
    private final MinecraftServer server;
    private final class_3222 player;
    private final String name;
    private final int permissionLevel;

    public class_2168(MinecraftServer server, class_3222 player, String name, int permissionLevel) {
        this.server = server;
        this.player = player;
        this.name = name;
        this.permissionLevel = permissionLevel;
    }

    public boolean method_9259(int level) {
        return permissionLevel >= level;
    }

    public MinecraftServer method_9211() {
        return server;
    }

    public class_1297 method_9228() {
        return player;
    }

    public String method_9214() {
        return name;
    }

    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        class_2561 message = feedback.get();
        send(message);
        // Only the flag decides here; the game also checks the sendCommandFeedback rule before
        // copying feedback to operators.
        if (broadcastToOps) {
            // As the game's command feedback to ops: every other online operator hears "[<source>: <message>]".
            for (class_3222 other : server.method_3760().method_14571()) {
                if (other != player && server.isOperator(other.method_5477().getString())) {
                    other.method_7353(class_2561.method_43470("[" + name + ": " + message.getString() + "]"), false);
                }
            }
        }
    }

    /**
     * This stub sends errors as plain feedback, whereas the game colours them red.
     */
    public void method_9213(class_2561 message) {
        send(message);
    }

    private void send(class_2561 message) {
        if (player != null) {
            player.method_7353(message, false);
        } else {
            server.sendToConsole(message.getString());
        }
    }
}
