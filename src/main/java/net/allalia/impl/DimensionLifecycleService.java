/*
 * Unloads one dimension in a fixed order: look up the handle, refuse or short-circuit, ask
 * listeners for a veto, then move players out, save, remove the world from the server, optionally
 * close it, mark the handle UNLOADED, drop it from the manager and announce it. Every refusal
 * happens before the first side effect, so a false result leaves the world untouched. unloadAsync
 * queues the same call on the server thread.
 */
package net.allalia.impl;

import java.io.IOException;
import java.util.List;

import net.allalia.AllaLiaMod;
import net.allalia.api.DimensionHandle;
import net.allalia.api.events.DimensionUnloadedEvent;
import net.allalia.api.events.DimensionUnloadingEvent;
import net.allalia.compat.PlayerOps;
import net.allalia.compat.ServerOps;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/** Unload orchestration (evacuation, save, event bus) for {@link DimensionManagerImpl}. */
public final class DimensionLifecycleService {
  private DimensionLifecycleService() {}

  /**
   * Returns true when the dimension ends up unloaded or already was; false for an unknown id, a
   * player block or a listener veto.
   */
  public static boolean unload(DimensionManagerImpl manager, String dimensionId, boolean force) {
    DimensionHandleImpl handle = manager.getHandle(dimensionId);
    if (handle == null) {
      return false;
    }
    String storageId = handle.getId();
    // An already unloaded handle returns true without firing either event again.
    if (handle.getState() == DimensionHandle.DimensionState.UNLOADED) {
      return true;
    }

    class_3218 world = handle.getServerWorld();
    boolean unloadBlocksIfPlayers =
        AllaLiaMod.getConfig().getLifecycle().isUnloadBlocksIfPlayers();
    // Example: a world with two players, unloadBlocksIfPlayers true and force false returns false
    // here. With force true, or with the setting false, the players are moved out further down
    // instead.
    if (world != null && !world.method_18456().isEmpty() && unloadBlocksIfPlayers && !force) {
      return false;
    }

    // Fired even when the world is missing, so listeners can veto either path.
    if (!AllaLiaEventBus.fireUnloading(new DimensionUnloadingEvent(storageId))) {
      return false;
    }

    MinecraftServer server = manager.getServer();
    class_5321<class_1937> worldKey = handle.getWorldKey();

    // No live world: nothing to evacuate, save or close, so only the bookkeeping and the Unloaded
    // event run.
    if (world == null) {
      handle.setState(DimensionHandle.DimensionState.UNLOADED);
      manager.unregisterHandle(storageId);
      AllaLiaEventBus.fireUnloaded(new DimensionUnloadedEvent(handle));
      return true;
    }

    if (!world.method_18456().isEmpty()) {
      evacuatePlayers(server, world);
    }

    if (AllaLiaMod.getConfig().getPersistence().isSaveOnUnload()) {
      try {
        // A failed save is logged and the unload carries on, so the world is still removed.
        world.method_14176(null, true, false);
      } catch (Exception e) {
        AllaLiaMod.LOGGER.warn("[allalia] Save during unload failed for {}: {}", storageId, e.getMessage());
      }
    }

    ServerOps.unregisterWorld(server, worldKey);
    if (AllaLiaMod.getConfig().getLifecycle().isCloseWorldOnUnload()) {
      try {
        world.close();
      } catch (IOException e) {
        AllaLiaMod.LOGGER.warn("[allalia] Close during unload failed for {}: {}", storageId, e.getMessage());
      }
    }
    // The state is set before the event fires, so listeners see UNLOADED.
    handle.setState(DimensionHandle.DimensionState.UNLOADED);
    manager.unregisterHandle(storageId);
    AllaLiaEventBus.fireUnloaded(new DimensionUnloadedEvent(handle));
    return true;
  }

  /**
   * Schedules {@link #unload} on the server thread, running {@code onComplete} afterward and logging a failure when
   * verbose logging is enabled.
   */
  public static void unloadAsync(DimensionManagerImpl manager, String dimensionId, boolean force, Runnable onComplete) {
    MinecraftServer server = manager.getServer();
    // Returns at once. onComplete runs whether the unload succeeded or was denied, and before the
    // failure is logged.
    server.execute(() -> {
      boolean ok = unload(manager, dimensionId, force);
      if (onComplete != null) {
        onComplete.run();
      }
      if (!ok && AllaLiaMod.getConfig().isVerboseLogging()) {
        AllaLiaMod.LOGGER.warn("[allalia] Unload failed or denied for {}", dimensionId);
      }
    });
  }

  private static void evacuatePlayers(MinecraftServer server, class_3218 world) {
    class_3218 target = resolveEvacuateTarget(server);
    // If no target world resolves, nobody is moved.
    if (target == null) {
      return;
    }
    class_2338 spawn = target.method_43126();
    // Loops over a snapshot so teleports that change the world's player list do not disturb the
    // loop; every player gets the same spawn position.
    for (class_3222 player : List.copyOf(world.method_18456())) {
      PlayerOps.teleportToSpawn(player, target, spawn);
    }
  }

  private static class_3218 resolveEvacuateTarget(MinecraftServer server) {
    String raw = AllaLiaMod.getConfig().getTeleport().getEvacuateTarget();
    // An id that does not parse, or that names no world on the server, falls back to the world for
    // class_1937.field_25179.
    class_2960 id = class_2960.method_12829(raw);
    if (id != null) {
      class_3218 resolved = server.method_3847(class_5321.method_29179(class_7924.field_41223, id));
      if (resolved != null) {
        return resolved;
      }
    }
    return server.method_3847(class_1937.field_25179);
  }
}
