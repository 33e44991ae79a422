/*
 * Keeps the blocks set in a world as one NBT list instead of the game's region files. Height,
 * spawn and biome queries are answered from that list and from the chunk generator's surface
 * height.
 */
package net.minecraft;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Executor;

import net.minecraft.server.MinecraftServer;

// Stand-in for Minecraft's class_3218 (a world on the server). It generates no terrain: below the height
// its chunk generator answers, a column holds stone; blocks set in it are kept and saved to
// <world folder>/region/blocks.dat.
public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final class_32.class_5143 session;
    private final class_5363 dimensionOptions;
    private final long seed;
    private final class_8565 randomSequences;

    public class_3218(MinecraftServer server, Executor workerExecutor, class_32.class_5143 session, class_5268 properties,
                      class_5321<class_1937> worldKey, class_5363 dimensionOptions, class_3949 progressListener,
                      boolean debugWorld, long seed, List<?> spawners, boolean shouldTickTime, class_8565 randomSequences) {
        super(worldKey, dimensionOptions.comp_1012(), properties);
        this.server = server;
        this.session = session;
        this.dimensionOptions = dimensionOptions;
        this.seed = seed;
        this.randomSequences = randomSequences;
        readBlocks();
    }

    @Override
    public MinecraftServer method_8503() {
        return server;
    }

    public long method_8412() {
        return seed;
    }

    public class_8565 method_52168() {
        return randomSequences;
    }

    public class_2794 getChunkGenerator() {
        return dimensionOptions.comp_1013();
    }

    public List<class_3222> method_18456() {
        return server.method_3760().method_14571().stream().filter(p -> p.method_51469() == this).toList();
    }

    @Override
    protected class_2680 terrainAt(class_2338 pos) {
        int surface = getChunkGenerator().method_16397(pos.method_10263(), pos.method_10260(), class_2902.class_2903.field_13197, this, null);
        return pos.method_10264() < surface ? class_2246.field_10340.method_9564() : class_2246.field_10124.method_9564();
    }

    /** One above the highest block that is not air in the column, or the bottom when there is none. */
    public int method_8624(class_2902.class_2903 heightmap, int x, int z) {
        int top = getChunkGenerator().method_16397(x, z, heightmap, this, null);
        for (class_2338 pos : blocks.keySet()) {
            if (pos.method_10263() == x && pos.method_10260() == z) {
                top = Math.max(top, pos.method_10264() + 1);
            }
        }
        for (int y = Math.min(top, method_31600()) - 1; y >= method_31607(); y--) {
            if (!method_8320(new class_2338(x, y, z)).method_26215()) {
                return y + 1;
            }
        }
        return method_31607();
    }

    public class_2338 method_43126() {
        return new class_2338(0, method_8624(class_2902.class_2903.field_13197, 0, 0), 0);
    }

    public class_6880<class_1959> method_23753(class_2338 pos) {
        return getChunkGenerator().method_12098().method_38109(pos.method_10263() >> 2, pos.method_10264() >> 2, pos.method_10260() >> 2, null);
    }

    public class_2791 method_8497(int chunkX, int chunkZ) {
        // Each call returns a new empty chunk, unlike the game, which returns the loaded chunk
        // that holds the world's blocks.
        return new class_2818();
    }

    public class_2791 method_22350(class_2338 pos) {
        return method_8497(pos.method_10263() >> 4, pos.method_10260() >> 4);
    }

    private Path blocksFile() {
        return session.method_27424(method_27983()).resolve("region").resolve("blocks.dat");
    }

    /** Saves the blocks set in this world. */
    public void method_14176(class_3949 progressListener, boolean flush, boolean savingDisabled) {
        if (savingDisabled) {
            return;
        }
        class_2499 list = new class_2499();
        blocks.forEach((pos, state) -> {
            class_2487 nbt = new class_2487();
            nbt.method_10569("x", pos.method_10263());
            nbt.method_10569("y", pos.method_10264());
            nbt.method_10569("z", pos.method_10260());
            nbt.method_10582("block", state.method_26204().getId());
            list.add(nbt);
        });
        class_2487 root = new class_2487();
        root.method_10566("blocks", list);
        try {
            Files.createDirectories(blocksFile().getParent());
            class_2507.method_30614(root, blocksFile());
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private void readBlocks() {
        if (!Files.isRegularFile(blocksFile())) {
            return;
        }
        try {
            class_2499 list = class_2507.method_30613(blocksFile(), class_2505.method_53898()).method_10554("blocks", 10);
            for (int i = 0; i < list.size(); i++) {
                class_2487 nbt = list.method_10602(i);
                class_2248 block = class_2246.byId(nbt.method_10558("block"));
                if (block != null) {
                    blocks.put(new class_2338(nbt.method_10550("x"), nbt.method_10550("y"), nbt.method_10550("z")), block.method_9564());
                }
            }
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /**
     * Closes nothing, whereas the game's world closes its chunk storage here.
     */
    public void close() throws IOException {
    }
}
