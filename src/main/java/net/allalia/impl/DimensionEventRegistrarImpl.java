/*
 * Registers API listeners for dimension events, in two kinds: consumers that are told after
 * something happened (created, loaded, unloaded, deleted, access denied) and functions that return
 * an EventResult for events still in progress (creating, unloading, deleting, player entering).
 * Each method passes its listener to one matching subscribe method and checks or wraps nothing
 * itself.
 */
package net.allalia.impl;

import java.util.function.Function;

import net.allalia.api.DimensionEvents;
import net.allalia.api.events.DimensionCreatedEvent;
import net.allalia.api.events.DimensionCreatingEvent;
import net.allalia.api.events.DimensionDeletedEvent;
import net.allalia.api.events.DimensionDeletingEvent;
import net.allalia.api.events.DimensionEventRegistrar;
import net.allalia.api.events.DimensionLoadedEvent;
import net.allalia.api.events.DimensionUnloadedEvent;
import net.allalia.api.events.DimensionUnloadingEvent;
import net.allalia.api.events.EventResult;
import net.allalia.api.events.PlayerAccessDeniedEvent;
import net.allalia.api.events.PlayerEnteringDimensionEvent;

/**
 * Singleton that forwards every registration straight to AllaLiaEventBus. It keeps no listeners
 * itself, so the bus decides how listeners are stored and ordered.
 */
public final class DimensionEventRegistrarImpl implements DimensionEventRegistrar {
  /**
   * The only instance, because the constructor is private, so every caller shares the same
   * registrar.
   */
  public static final DimensionEventRegistrarImpl INSTANCE = new DimensionEventRegistrarImpl();

  private DimensionEventRegistrarImpl() {}

  @Override
  public void onDimensionCreated(DimensionEvents.Consumer<DimensionCreatedEvent> listener) {
    AllaLiaEventBus.subscribeCreated(listener);
  }

  @Override
  public void onDimensionLoaded(DimensionEvents.Consumer<DimensionLoadedEvent> listener) {
    AllaLiaEventBus.subscribeLoaded(listener);
  }

  @Override
  public void onDimensionUnloaded(DimensionEvents.Consumer<DimensionUnloadedEvent> listener) {
    AllaLiaEventBus.subscribeUnloaded(listener);
  }

  @Override
  public void onDimensionDeleted(DimensionEvents.Consumer<DimensionDeletedEvent> listener) {
    AllaLiaEventBus.subscribeDeleted(listener);
  }

  @Override
  public void onPlayerAccessDenied(DimensionEvents.Consumer<PlayerAccessDeniedEvent> listener) {
    AllaLiaEventBus.subscribeAccessDenied(listener);
  }

  /**
   * The function is called before creation and returns an EventResult, unlike the consumer-based
   * methods above.
   */
  @Override
  public void onDimensionCreating(Function<DimensionCreatingEvent, EventResult> listener) {
    AllaLiaEventBus.subscribeCreating(listener);
  }

  /**
   * These results feed the veto that unload uses: DimensionLifecycleService.unload returns false
   * with no side effects when AllaLiaEventBus.fireUnloading reports false for its
   * DimensionUnloadingEvent.
   */
  @Override
  public void onDimensionUnloading(Function<DimensionUnloadingEvent, EventResult> listener) {
    AllaLiaEventBus.subscribeUnloading(listener);
  }

  @Override
  public void onDimensionDeleting(Function<DimensionDeletingEvent, EventResult> listener) {
    AllaLiaEventBus.subscribeDeleting(listener);
  }

  @Override
  public void onPlayerEnteringDimension(Function<PlayerEnteringDimensionEvent, EventResult> listener) {
    AllaLiaEventBus.subscribePlayerEntering(listener);
  }
}
