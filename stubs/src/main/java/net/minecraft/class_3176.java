/*
 * Reads no server.properties, unlike the game's dedicated server: the save is always named world,
 * and any name listed as an operator runs commands at level 4 while everyone else runs at 0. The
 * game instead takes an operator's level from its settings and from that operator's ops.json
 * entry.
 */
package net.minecraft;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.VanillaEntries;

// Stand-in for Minecraft's class_3176 (the dedicated server): the save in <run>/world with its overworld,
// nether and end, ops in <run>/ops.json, players in <world>/playerdata, and console lines that are
// commands without the slash, plus the few things a person at a game client would do:
// join, leave, as, op, give, break, use, players and stop.
public class class_3176 extends MinecraftServer {
    private final Path runDir;
    private final Set<String> ops = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, class_3222> leftThisRun = new HashMap<>();
    private boolean running = true;

    public class_3176(Path runDir) {
        this.runDir = runDir;
        this.field_23784 = new class_32(runDir).createSession("world");
        VanillaEntries.bootstrap(registries);
        VanillaEntries.loadModData(registries, class_3176.class.getClassLoader());
        readOps();
        long seed = readOrCreateSeed();
        addWorld(createWorld(class_1937.field_25179, class_7134.field_37666, class_5284.field_26355, seed));
        addWorld(createWorld(class_1937.field_25180, class_7134.field_37667, class_5284.field_26357, seed));
        addWorld(createWorld(class_1937.field_25181, class_7134.field_37668, class_5284.field_26358, seed));
    }

    private class_3218 createWorld(class_5321<class_1937> key, class_5321<class_2874> type, class_5321<class_5284> settings, long seed) {
        class_7225.class_7226<class_1959> biomes = registries.method_46762(class_7924.field_41236);
        class_7225.class_7226<class_2874> types = registries.method_46762(class_7924.field_41241);
        class_7225.class_7226<class_5284> noise = registries.method_46762(class_7924.field_41243);
        class_2794 generator = new class_3754(new class_1992(biomes.method_46747(class_1972.field_9451)), noise.method_46747(settings));
        return new class_3218(this, Runnable::run, field_23784, saveProperties, key,
                new class_5363(types.method_46747(type), generator), null, false, seed, List.of(), true, new class_8565());
    }

    /** Starts the server on the calling thread, which becomes the server thread. */
    public void start() {
        serverThread = Thread.currentThread();
        CommandRegistrationCallback.EVENT.invoker().register(commandManager.method_9235(), new class_7157(registries),
                class_2170.class_5364.field_25420);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
        sendToConsole("Done! Console lines are commands without the slash; \"stop\" saves and stops.");
    }

    /** Reads console lines from standard input until "stop" or the end of the input. */
    public void runConsole() throws InterruptedException {
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    String command = line;
                    tasks.add(() -> handleConsoleLine(command));
                }
            } catch (IOException e) {
                sendToConsole("Console input failed: " + e.getMessage());
            }
            tasks.add(() -> {
                if (running) {
                    handleConsoleLine("stop");
                }
            });
        }, "Server console handler");
        reader.setDaemon(true);
        reader.start();
        while (running) {
            tasks.take().run();
        }
    }

    /** Runs one console line on the server thread and returns what it printed. */
    public List<String> runConsoleLine(String line) {
        startCapture();
        try {
            handleConsoleLine(line);
            runQueuedTasks();
        } finally {
            return stopCapture();
        }
    }

    private void handleConsoleLine(String line) {
        String[] words = line.trim().split(" +");
        try {
            switch (words[0]) {
                case "" -> { }
                case "join" -> join(arg(words, 1));
                case "leave" -> leave(online(arg(words, 1)));
                case "as" -> {
                    class_3222 player = online(arg(words, 1));
                    String command = String.join(" ", Arrays.copyOfRange(words, 2, words.length));
                    commandManager.method_44252(new class_2168(this, player, player.method_5477().getString(),
                            isOperator(player.method_5477().getString()) ? 4 : 0), command);
                }
                case "op" -> {
                    ops.add(arg(words, 1));
                    writeOps();
                    sendToConsole("Made " + arg(words, 1) + " a server operator");
                }
                case "give" -> give(online(arg(words, 1)), arg(words, 2), words.length > 3 ? Integer.parseInt(words[3]) : 1);
                case "break" -> breakBlock(online(arg(words, 1)), pos(words));
                case "use" -> use(online(arg(words, 1)), pos(words), words.length > 5 ? words[5] : null);
                case "players" -> players();
                case "stop" -> stop();
                default -> commandManager.method_44252(method_3739(), line.trim());
            }
        } catch (IllegalArgumentException e) {
            sendToConsole(e.getMessage());
        }
    }

    @Override
    public boolean isOperator(String name) {
        return ops.contains(name);
    }

    private static String arg(String[] words, int index) {
        if (words.length <= index) {
            throw new IllegalArgumentException("Incomplete console line: " + String.join(" ", words));
        }
        return words[index];
    }

    private static class_2338 pos(String[] words) {
        return new class_2338(Integer.parseInt(arg(words, 2)), Integer.parseInt(arg(words, 3)), Integer.parseInt(arg(words, 4)));
    }

    private class_3222 online(String name) {
        class_3222 player = playerManager.method_14566(name);
        if (player == null) {
            throw new IllegalArgumentException("No player was found: " + name);
        }
        return player;
    }

    private void join(String name) {
        if (playerManager.method_14566(name) != null) {
            throw new IllegalArgumentException(name + " is already online");
        }
        class_3222 player = leftThisRun.remove(name.toLowerCase());
        if (player == null) {
            player = new class_3222(this, method_30002(), name);
        }
        // As in the game, a connecting player starts at the overworld spawn until the connect reads the save.
        class_2338 spawn = method_30002().method_43126();
        player.setWorld(method_30002());
        player.setPosition(spawn.method_10263() + 0.5, spawn.method_10264(), spawn.method_10260() + 0.5, 0, 0);
        playerManager.method_14570(new class_2535(), player, new class_8792());
    }

    private void leave(class_3222 player) {
        writePlayer(player);
        playerManager.remove(player);
        leftThisRun.put(player.method_5477().getString().toLowerCase(), player);
    }

    private void give(class_3222 player, String itemId, int count) {
        player.method_31548().method_7394(new class_1799(class_1792.byId(itemId), count));
        sendToConsole("Gave " + count + " [" + itemId + "] to " + player.method_5477().getString());
    }

    private void breakBlock(class_3222 player, class_2338 pos) {
        class_2680 state = player.method_51469().method_8320(pos);
        boolean broken = player.field_13974.method_14266(pos);
        sendToConsole(player.method_5477().getString() + (broken ? " broke " + state + " at " : " broke nothing at ") + pos);
    }

    private void use(class_3222 player, class_2338 pos, String itemId) {
        class_1661 inventory = player.method_31548();
        if (itemId != null) {
            class_1792 item = class_1792.byId(itemId);
            int slot = -1;
            for (int i = 0; i < 9 && slot < 0; i++) {
                slot = item.equals(inventory.method_5438(i).method_7909()) ? i : -1;
            }
            if (slot < 0) {
                throw new IllegalArgumentException(player.method_5477().getString() + " has no " + itemId + " in the hotbar");
            }
            inventory.field_7545 = slot;
        }
        class_1269 result = player.field_13974.method_14262(player, player.method_51469(), inventory.method_7391(),
                class_1268.field_5808, new class_3965(pos));
        String name = player.method_5477().getString();
        sendToConsole(switch (result) {
            case field_5812 -> name + " placed " + player.method_51469().method_8320(pos) + " at " + pos;
            case field_5814 -> name + " could not use " + pos;
            default -> name + " used " + pos + ": nothing happened";
        });
    }

    private void players() {
        if (playerManager.method_14571().isEmpty()) {
            sendToConsole("No players are online");
        }
        for (class_3222 p : playerManager.method_14571()) {
            sendToConsole(String.format(java.util.Locale.ROOT,
                    "%s in %s at %.1f %.1f %.1f, health %.0f, food %d, xp level %d, inventory: %s",
                    p.method_5477().getString(), p.method_51469().method_27983().method_29177(), p.method_23317(),
                    p.method_23318(), p.method_23321(), p.method_6032(), p.method_7344().method_7586(), p.field_7520,
                    p.method_31548()));
        }
    }

    /** Saves and stops: SERVER_STOPPING first, then the players and the worlds. */
    public void stop() {
        sendToConsole("Stopping the server");
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        for (class_3222 player : playerManager.method_14571()) {
            writePlayer(player);
        }
        for (class_3218 world : method_3738()) {
            world.method_14176(null, true, false);
        }
        running = false;
    }

    private Path playerFile(UUID uuid) {
        return field_23784.method_27010(class_5218.PLAYERDATA).resolve(uuid + ".dat");
    }

    @Override
    public void readSavedPlayer(class_3222 player) {
        Path file = playerFile(player.method_5667());
        if (!Files.isRegularFile(file)) {
            return;
        }
        try {
            class_2487 nbt = class_2507.method_30613(file, class_2505.method_53898());
            class_3218 world = method_3847(class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(nbt.method_10558("Dimension"))));
            // A player saved in a world that is not loaded starts at the overworld spawn.
            if (world != null) {
                player.setWorld(world);
                // Position is read from separate x, y and z doubles and yaw and pitch floats,
                // whereas the game's player files keep it in Pos and Rotation lists.
                player.setPosition(nbt.method_10574("x"), nbt.method_10574("y"), nbt.method_10574("z"),
                        nbt.method_10583("yaw"), nbt.method_10583("pitch"));
            }
            player.method_31548().method_7397(nbt.method_10554("Inventory", 10));
            player.method_31548().field_7545 = nbt.method_10550("selectedSlot");
            player.method_7274().method_7659(nbt.method_10554("EnderItems", 10), registries);
            player.method_6033(nbt.method_10583("Health"));
            player.method_7344().method_7580(nbt.method_10550("foodLevel"));
            player.field_7520 = nbt.method_10550("XpLevel");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void writePlayer(class_3222 player) {
        class_2487 nbt = new class_2487();
        nbt.method_10582("Dimension", player.method_51469().method_27983().method_29177().toString());
        nbt.method_10549("x", player.method_23317());
        nbt.method_10549("y", player.method_23318());
        nbt.method_10549("z", player.method_23321());
        nbt.method_10548("yaw", player.method_36454());
        nbt.method_10548("pitch", player.method_36455());
        nbt.method_10566("Inventory", player.method_31548().method_7384(new class_2499()));
        nbt.method_10569("selectedSlot", player.method_31548().field_7545);
        nbt.method_10566("EnderItems", player.method_7274().method_7660(registries));
        nbt.method_10548("Health", player.method_6032());
        nbt.method_10569("foodLevel", player.method_7344().method_7586());
        nbt.method_10569("XpLevel", player.field_7520);
        try {
            Files.createDirectories(playerFile(player.method_5667()).getParent());
            class_2507.method_30614(nbt, playerFile(player.method_5667()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The world seed, kept in <world>/level.dat. */
    private long readOrCreateSeed() {
        Path levelDat = field_23784.method_27010(class_5218.field_24188).resolve("level.dat");
        try {
            if (Files.isRegularFile(levelDat)) {
                // The seed is read from a top-level seed tag, whereas the game's level.dat nests
                // it inside its Data compound.
                return (long) class_2507.method_30613(levelDat, class_2505.method_53898()).method_10574("seed");
            }
            // nextInt gives a seed in the 32-bit range only, whereas the game draws a full long
            // seed.
            long seed = new Random().nextInt();
            class_2487 nbt = new class_2487();
            nbt.method_10549("seed", seed);
            Files.createDirectories(levelDat.getParent());
            class_2507.method_30614(nbt, levelDat);
            return seed;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void readOps() {
        Path file = runDir.resolve("ops.json");
        if (Files.isRegularFile(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                // ops.json is read as a plain JSON array of names, whereas the game's file holds
                // objects with uuid, name, level and bypassesPlayerLimit.
                List<String> names = new Gson().fromJson(reader, new TypeToken<List<String>>() { }.getType());
                ops.addAll(names);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    private void writeOps() {
        try (Writer writer = Files.newBufferedWriter(runDir.resolve("ops.json"))) {
            new Gson().toJson(List.copyOf(ops), writer);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
