/*
 * Keeps separate player snapshots for dimensions that isolate player data and swaps them as a
 * player crosses in or out. A snapshot holds position, inventory, health, food, experience, ender
 * items and effects. Snapshots are NBT files under each dimension's players folder. One exit
 * snapshot per player under _player_exit holds the state carried in from outside. beforeTeleport
 * saves the side being left and loads the side being entered. flushForShutdown and afterLogin
 * reverse and redo that swap around a shutdown, and a thread-local flag keeps a swap from starting
 * another.
 */
package net.allalia.impl;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.allalia.AllaLiaMod;
import net.allalia.api.DimensionArchitect;
import net.allalia.api.DimensionArchitectRuntime;
import net.allalia.api.DimensionConfig;
import net.allalia.api.DimensionHandle;
import net.minecraft.class_1293;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2505;
import net.minecraft.class_2507;
import net.minecraft.class_2520;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class PlayerDimensionStore {

    private static final String EXIT_FOLDER = "_player_exit";
    /**
     * While this is set on a thread, beforeTeleport returns at once, so a teleport started during
     * a swap on the same thread does not start a second swap.
     */
    private static final ThreadLocal<Boolean> SWAPPING = ThreadLocal.withInitial(() -> Boolean.FALSE);

    private PlayerDimensionStore() {
    }

    /**
     * Global default for isolation; it is false when the config can't be read.
     */
    public static boolean isGlobalEnabled() {
        try {
            return AllaLiaMod.getConfig().getPersistence().isIsolatePlayerData();
        } catch (IllegalStateException ignored) {
            return false;
        }
    }

    /**
     * Only worlds in a managed namespace can be isolated; for those, the storage id decides.
     */
    public static boolean isIsolated(class_3218 world) {
        if (world == null) {
            return false;
        }
        if (!DimensionManagerImpl.isManagedNamespace(world.method_27983().method_29177().method_12836())) {
            return false;
        }
        return isIsolatedDimensionId(storageId(world));
    }

    /**
     * A non-null per-dimension setting wins. With no runtime, no handle, no config, a null
     * setting, or a RuntimeException on the way, the global setting applies.
     */
    public static boolean isIsolatedDimensionId(String dimensionId) {
        if (dimensionId == null || dimensionId.isBlank()) {
            return false;
        }
        try {
            DimensionArchitect api = DimensionArchitectRuntime.getOrNull();
            if (api != null) {
                DimensionHandle handle = api.getDimension(dimensionId);
                if (handle != null) {
                    DimensionConfig config = handle.getConfig();
                    if (config != null && config.getIsolatePlayerData() != null) {
                        return Boolean.TRUE.equals(config.getIsolatePlayerData());
                    }
                }
            }
        } catch (RuntimeException ignored) {
        }
        return isGlobalEnabled();
    }

    public static void beforeTeleport(class_3222 player, class_3218 destination) {
        // Nested calls during a swap, and moves inside one dimension, do nothing.
        if (player == null || destination == null || Boolean.TRUE.equals(SWAPPING.get())) {
            return;
        }
        class_3218 source = player.method_51469();
        if (source == null || source.method_27983().equals(destination.method_27983())) {
            return;
        }

        // Three cases act. Isolated to plain saves the dimension snapshot and loads the exit
        // snapshot. Plain to isolated saves the exit snapshot and loads the dimension's. Isolated
        // to isolated saves the source's and loads the destination's, leaving the exit snapshot
        // untouched.
        boolean sourceIsolated = isIsolated(source);
        boolean destIsolated = isIsolated(destination);
        if (!sourceIsolated && !destIsolated) {
            return;
        }

        PersistenceManagerImpl persistence = AllaLiaMod.getPersistence();
        // Without a persistence manager no swap happens, even between isolated dimensions.
        if (persistence == null) {
            return;
        }

        SWAPPING.set(Boolean.TRUE);
        try {
            // When the save fails the player keeps what they carry, so nothing is lost.
            if (sourceIsolated) {
                if (!saveToFile(playerFile(persistence.dimensionDirectory(storageId(source)), player.method_5667()), player)) {
                    return;
                }
            } else if (destIsolated) {
                if (!saveToFile(exitFile(persistence, player.method_5667()), player)) {
                    return;
                }
            }

            // The load happens only after the save above succeeded; a failed save has already
            // returned.
            if (destIsolated) {
                Path file = playerFile(persistence.dimensionDirectory(storageId(destination)), player.method_5667());
                if (Files.isRegularFile(file)) {
                    loadFromFile(file, player);
                } else {
                    // A first visit with no snapshot gets method_5448 on the inventory, so nothing
                    // is carried in.
                    player.method_31548().method_5448();
                }
            } else if (sourceIsolated) {
                // The exit snapshot is read but kept on disk here. The next entry overwrites it,
                // and only flushForShutdown deletes it.
                Path exit = exitFile(persistence, player.method_5667());
                if (Files.isRegularFile(exit)) {
                    loadFromFile(exit, player);
                } else {
                    player.method_31548().method_5448();
                }
            }
        } finally {
            SWAPPING.set(Boolean.FALSE);
        }
    }

    /**
     * Reads x, y and z from a dimension's snapshot without touching any player. It gives null when
     * the dimension isn't isolated, there is no persistence manager, there is no file, there is no
     * "x" key, or the read throws.
     */
    public static class_2338 peekPosition(String dimensionId, UUID playerId) {
        if (dimensionId == null || playerId == null || !isIsolatedDimensionId(dimensionId)) {
            return null;
        }
        PersistenceManagerImpl persistence = AllaLiaMod.getPersistence();
        if (persistence == null) {
            return null;
        }
        Path file = playerFile(persistence.dimensionDirectory(dimensionId), playerId);
        if (!Files.isRegularFile(file)) {
            return null;
        }
        try {
            class_2487 nbt = class_2507.method_30613(file, class_2505.method_53898());
            // Only "x" is checked; "y" and "z" are read as they are.
            if (nbt == null || !nbt.method_10545("x")) {
                return null;
            }
            return class_2338.method_49637(nbt.method_10574("x"), nbt.method_10574("y"), nbt.method_10574("z"));
        } catch (IOException e) {
            AllaLiaMod.LOGGER.warn("[allalia] Could not read player position for {} in {}: {}",
                    playerId, dimensionId, e.getMessage());
            return null;
        }
    }

    /**
     * For each player still inside an isolated dimension, this saves that dimension's snapshot and
     * then restores the exit snapshot (or calls method_5448 when there is none), the same as
     * leaving the dimension. A restored exit snapshot is removed, which tells {@link #afterLogin}
     * that the player carries it.
     */
    public static void flushForShutdown(MinecraftServer server) {
        if (server == null) {
            return;
        }
        PersistenceManagerImpl persistence = AllaLiaMod.getPersistence();
        if (persistence == null) {
            return;
        }
        for (class_3222 player : server.method_3760().method_14571()) {
            class_3218 world = player.method_51469();
            // Only players standing in an isolated dimension are swapped back; everyone else
            // already carries outside state.
            if (world != null && isIsolated(world)) {
                SWAPPING.set(Boolean.TRUE);
                try {
                    // If the dimension snapshot can't be saved, the player keeps the isolated
                    // state and any exit snapshot stays on disk, so afterLogin returns early for
                    // them.
                    if (!saveToFile(playerFile(persistence.dimensionDirectory(storageId(world)), player.method_5667()), player)) {
                        continue;
                    }
                    Path exit = exitFile(persistence, player.method_5667());
                    if (Files.isRegularFile(exit)) {
                        loadFromFile(exit, player);
                        // Deleted only after a load, so a later login in this dimension sees no
                        // exit snapshot and redoes the swap.
                        exit.toFile().delete();
                    } else {
                        player.method_31548().method_5448();
                    }
                } finally {
                    SWAPPING.set(Boolean.FALSE);
                }
            }
        }
    }

    /**
     * A player who logs in inside an isolated dimension with no exit snapshot carries the outside
     * state that flushForShutdown gave back: it becomes the exit snapshot again and the
     * dimension's own snapshot is loaded, as on entering.
     */
    public static void afterLogin(class_3222 player) {
        PersistenceManagerImpl persistence = AllaLiaMod.getPersistence();
        // Returns when an exit snapshot is on disk. flushForShutdown removes it only after a swap
        // back, so the swap here is redone only after such a flush.
        if (persistence == null || !isIsolated(player.method_51469())
                || Files.isRegularFile(exitFile(persistence, player.method_5667()))) {
            return;
        }
        Path file = playerFile(persistence.dimensionDirectory(storageId(player.method_51469())), player.method_5667());
        // The exit snapshot is saved before the load. With no dimension snapshot, or a failed
        // save, the player is left as they are and no swap happens.
        if (Files.isRegularFile(file) && saveToFile(exitFile(persistence, player.method_5667()), player)) {
            loadFromFile(file, player);
        }
    }

    private static String storageId(class_3218 world) {
        return DimensionManagerImpl.storageIdFromWorldKey(world.method_27983());
    }

    /**
     * For example, <dimensionDir>/players/<uuid>.dat. exitFile gives
     * <root>/_player_exit/<uuid>.dat, a single file per player shared by all isolated dimensions.
     */
    private static Path playerFile(Path dimensionDir, UUID uuid) {
        return dimensionDir.resolve("players").resolve(uuid.toString() + ".dat");
    }

    private static Path exitFile(PersistenceManagerImpl persistence, UUID uuid) {
        return persistence.persistenceRoot().resolve(EXIT_FOLDER).resolve(uuid.toString() + ".dat");
    }

    /**
     * Failures are logged, not thrown, and give false. Callers then keep the player as they are
     * instead of loading or resetting the other side.
     */
    private static boolean saveToFile(Path file, class_3222 player) {
        try {
            // Creates the players or _player_exit folder on the first save.
            Files.createDirectories(file.getParent());
            class_2507.method_30614(capture(player), file);
            return true;
        } catch (IOException e) {
            AllaLiaMod.LOGGER.warn("[allalia] Could not save isolated player data {}: {}", file, e.getMessage());
            return false;
        }
    }

    /**
     * Keys written here must match the ones read in loadFromFile and peekPosition.
     * "active_effects" is written only when at least one effect encodes to non-null.
     */
    private static class_2487 capture(class_3222 player) {
        class_2487 nbt = new class_2487();
        nbt.method_10549("x", player.method_23317());
        nbt.method_10549("y", player.method_23318());
        nbt.method_10549("z", player.method_23321());
        nbt.method_10548("yaw", player.method_36454());
        nbt.method_10548("pitch", player.method_36455());
        nbt.method_10569("selectedSlot", player.method_31548().field_7545);
        nbt.method_10548("Health", player.method_6032());
        nbt.method_10569("foodLevel", player.method_7344().method_7586());
        nbt.method_10548("saturation", player.method_7344().method_7589());
        class_2499 inventory = new class_2499();
        // method_7384 fills the list passed in. loadFromFile reads it back as a list of compound
        // tags (type 10).
        player.method_31548().method_7384(inventory);
        nbt.method_10566("Inventory", inventory);
        nbt.method_10569("XpLevel", player.field_7520);
        nbt.method_10548("XpP", player.field_7510);
        nbt.method_10569("XpTotal", player.field_7495);
        // Ender items are written and read with the same method_56673 argument of the player.
        class_2499 ender = player.method_7274().method_7660(player.method_56673());
        nbt.method_10566("EnderItems", ender);
        class_2499 effects = new class_2499();
        // Each effect is encoded separately, and null encodings are dropped.
        for (class_1293 effect : player.method_6026()) {
            class_2520 encoded = effect.method_5582();
            if (encoded != null) {
                effects.add(encoded);
            }
        }
        if (!effects.isEmpty()) {
            nbt.method_10566("active_effects", effects);
        }
        return nbt;
    }

    /**
     * x, y, z, yaw and pitch are not applied here; only peekPosition reads the stored position.
     * Any other missing key leaves that value as it was, apart from the inventory, which gets
     * method_5448 first.
     */
    private static void loadFromFile(Path file, class_3222 player) {
        try {
            class_2487 nbt = class_2507.method_30613(file, class_2505.method_53898());
            // A null read returns before any change, so the player keeps what they carry.
            if (nbt == null) {
                return;
            }

            player.method_31548().method_5448();
            if (nbt.method_10545("Inventory")) {
                player.method_31548().method_7397(nbt.method_10554("Inventory", 10));
            }
            if (nbt.method_10545("selectedSlot")) {
                player.method_31548().field_7545 = nbt.method_10550("selectedSlot");
            }
            if (nbt.method_10545("Health")) {
                // Health is floored at 1, so a snapshot saved at 0 loads as 1.
                player.method_6033(Math.max(1.0F, nbt.method_10583("Health")));
            }
            if (nbt.method_10545("foodLevel")) {
                player.method_7344().method_7580(nbt.method_10550("foodLevel"));
            }
            if (nbt.method_10545("saturation")) {
                player.method_7344().method_7581(nbt.method_10583("saturation"));
            }
            if (nbt.method_10545("XpLevel")) {
                player.field_7520 = nbt.method_10550("XpLevel");
            }
            if (nbt.method_10545("XpP")) {
                player.field_7510 = nbt.method_10583("XpP");
            }
            if (nbt.method_10545("XpTotal")) {
                player.field_7495 = nbt.method_10550("XpTotal");
            }
            if (nbt.method_10545("EnderItems")) {
                player.method_7274().method_7659(nbt.method_10554("EnderItems", 10), player.method_56673());
            }

            // method_6012 runs before any effect is re-added, whether or not the file holds
            // "active_effects".
            player.method_6012();
            if (nbt.method_10545("active_effects")) {
                class_2499 effects = nbt.method_10554("active_effects", 10);
                for (int i = 0; i < effects.size(); i++) {
                    class_1293 inst = class_1293.method_5583(effects.method_10602(i));
                    // Entries that method_5583 can't decode come back null and are skipped.
                    if (inst != null) {
                        player.method_6092(inst);
                    }
                }
            }
        } catch (IOException e) {
            AllaLiaMod.LOGGER.warn("[allalia] Could not load isolated player data {}: {}", file, e.getMessage());
            // The items carried in were saved on the other side, so they are not kept here too.
            player.method_31548().method_5448();
        }
    }
}
