/*
 * Stores player state in plain fields and skips checks that the game's player applies.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

// Stand-in for Minecraft's class_3222 (a player on the server): name, world, position, inventory, food, XP,
// ender chest, effects and spawn point; chat sent to the player is printed on the server console.
public class class_3222 extends class_1297 {
    public int field_7520;
    public float field_7510;
    public int field_7495;
    public final class_3225 field_13974;

    private final MinecraftServer server;
    private final String name;
    private final UUID uuid;
    private final class_1661 inventory = new class_1661();
    private final class_1730 enderChest = new class_1730();
    private final class_1702 hunger = new class_1702();
    private final List<class_1293> effects = new ArrayList<>();
    private class_3218 world;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;
    private float health = 20.0F;
    private class_5321<class_1937> spawnDimension;
    private class_2338 spawnPos;

    public class_3222(MinecraftServer server, class_3218 world, String name) {
        this.server = server;
        this.world = world;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        this.field_13974 = new class_3225(this);
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public class_3218 method_51469() {
        return world;
    }

    public void setWorld(class_3218 world) {
        this.world = world;
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public void setPosition(double x, double y, double z, float yaw, float pitch) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    /** Moves the player to a position in a world, which may be another world. */
    public void method_14251(class_3218 destination, double x, double y, double z, float yaw, float pitch) {
        this.world = destination;
        setPosition(x, y, z, yaw, pitch);
    }

    public void method_26284(class_5321<class_1937> dimension, class_2338 pos, float angle, boolean forced, boolean sendMessage) {
        // Ignores angle, forced and sendMessage, whereas the game stores the spawn angle and may
        // send a set-spawn message.
        this.spawnDimension = dimension;
        this.spawnPos = pos;
    }

    public class_1661 method_31548() {
        return inventory;
    }

    public class_1730 method_7274() {
        return enderChest;
    }

    public class_1702 method_7344() {
        return hunger;
    }

    public float method_6032() {
        return health;
    }

    public void method_6033(float health) {
        // Stored unclamped, whereas the game clamps health to between 0 and the maximum.
        this.health = health;
    }

    public List<class_1293> method_6026() {
        return effects;
    }

    public boolean method_6012() {
        boolean had = !effects.isEmpty();
        effects.clear();
        return had;
    }

    public boolean method_6092(class_1293 effect) {
        // Appends even a second effect of the same type, whereas the game merges it into the
        // existing one.
        return effects.add(effect);
    }

    public class_7225.class_7874 method_56673() {
        return server.method_30611();
    }

    public void method_7353(class_2561 message, boolean overlay) {
        server.sendToConsole("[to " + name + "] " + message.getString());
    }
}
