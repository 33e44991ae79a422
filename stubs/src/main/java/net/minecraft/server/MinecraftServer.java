package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_31;
import net.minecraft.class_32;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_5219;
import net.minecraft.class_5321;
import net.minecraft.class_5455;

// Stand-in for Minecraft's MinecraftServer: the worlds by key, the save, the registries, the players, the
// commands and a task queue run on the server thread; messages go to the console.
public abstract class MinecraftServer implements Executor {
    private Map<class_5321<class_1937>, class_3218> field_4589 = new LinkedHashMap<>();
    protected class_32.class_5143 field_23784;
    private Executor field_17200 = Runnable::run;

    protected final class_5455 registries = new class_5455();
    protected final class_31 saveProperties = new class_31();
    protected final class_3324 playerManager = new class_3324(this);
    protected final class_2170 commandManager = new class_2170();
    protected final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    protected Thread serverThread = Thread.currentThread();
    private List<String> captured;

    protected void addWorld(class_3218 world) {
        field_4589.put(world.method_27983(), world);
    }

    public class_3218 method_3847(class_5321<class_1937> key) {
        return field_4589.get(key);
    }

    public class_3218 method_30002() {
        return field_4589.get(class_1937.field_25179);
    }

    public Iterable<class_3218> method_3738() {
        return List.copyOf(field_4589.values());
    }

    public class_5455 method_30611() {
        return registries;
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public class_5219 method_27728() {
        return saveProperties;
    }

    public class_2168 method_3739() {
        return new class_2168(this, null, "Server", 4);
    }

    public String method_3827() {
        return "1.21.1";
    }

    public boolean method_18854() {
        return Thread.currentThread() == serverThread;
    }

    /** Runs the task now on the server thread, or queues it for the server thread. */
    @Override
    public void execute(Runnable task) {
        if (method_18854()) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    /** Runs every queued task on the server thread. */
    protected void runQueuedTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    /** Whether the named player is a server operator; the dedicated server keeps the list. */
    public boolean isOperator(String name) {
        return false;
    }

    /** Puts a connecting player into the world and state of their save; the dedicated server keeps the saves. */
    public void readSavedPlayer(class_3222 player) {
    }

    /** Prints a line on the server console. */
    public void sendToConsole(String line) {
        System.out.println(line);
        if (captured != null) {
            captured.add(line);
        }
    }

    /** Starts keeping the console lines, to be read back by {@link #stopCapture()}. */
    protected void startCapture() {
        captured = new ArrayList<>();
    }

    protected List<String> stopCapture() {
        List<String> lines = captured;
        captured = null;
        return lines;
    }
}
