package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;

// Stand-in for Minecraft's class_3324 (the online players): connecting, leaving and finding players.
public class class_3324 {
    private final MinecraftServer field_14360;
    private final List<class_3222> players = new ArrayList<>();

    public class_3324(MinecraftServer server) {
        this.field_14360 = server;
    }

    /** A client has connected: the player's save is read, and they enter the world they were saved in. */
    public void method_14570(class_2535 connection, class_3222 player, class_8792 clientData) {
        field_14360.readSavedPlayer(player);
        players.add(player);
        field_14360.sendToConsole(player.method_5477().getString() + " joined the game");
    }

    public void remove(class_3222 player) {
        players.remove(player);
        field_14360.sendToConsole(player.method_5477().getString() + " left the game");
    }

    public List<class_3222> method_14571() {
        return players;
    }

    public class_3222 method_14566(String name) {
        for (class_3222 player : players) {
            if (player.method_5477().getString().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }
}
