package com.cyletec.internal;

import com.cyletec.model.api.VibeState;
import com.cyletec.model.api.VibeStateError;
import com.cyletec.model.api.VibeStateWarning;
import com.cyletec.model.api.data.MonitoringStrategy;
import com.cyletec.service.source.ActivityForegroundTracker;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.util.HashSet;
import java.util.concurrent.TimeUnit;

/**
 * Internal vibe state model, which combines the monitoring flags, errors
 * and warnings into the overall vibe state.
 */
public class VibeStateStore implements MonitoringRepository {

  /* true if monitoring is actively running. */
  private final BehaviorSubject<Boolean> monitoringActive = BehaviorSubject.createDefault(false);

  /* current registration state. */
  private final BehaviorSubject<Boolean> registered = BehaviorSubject.create();

  /**
   * No default value, so the combined state stays silent until a strategy has been set.
   */
  private final BehaviorSubject<MonitoringStrategy> monitoringStrategy = BehaviorSubject.create();

  /* update time used for debounce mechanism to reduce state observable
     notifications within the defined window (e.g. debounce = 50, this
     means state changes cause only one update after the last call has
     been performed more than 50ms ago). */
  private final BehaviorSubject<Long> lastUpdateTime = BehaviorSubject.createDefault(0L);

  /* enable state of monitoring */
  private final BehaviorSubject<Boolean> enabled = BehaviorSubject.create();

  /**
   * Defaults to false and is not part of the vibe state; it only feeds isPaused and
   * isForegroundOrPaused.
   */
  private final BehaviorSubject<Boolean> paused = BehaviorSubject.createDefault(false);

  /**
   * Both sets are guarded by their own monitor. Any change must also push a new lastUpdateTime, or
   * the state is not rebuilt.
   */
  private final HashSet<VibeStateError> errors = new HashSet<>();

  private final HashSet<VibeStateWarning> warnings = new HashSet<>();

  /**
   * Nothing is emitted until registered and monitoringStrategy have each received a value. Several
   * error or warning changes within 50 ms cause only one rebuild, because the tick is debounced.
   */
  private final Flowable<VibeState> state =

      /* combine registration, activity, strategy and error/warning updates into vibe state */
      Observable.combineLatest(

              registered.distinctUntilChanged(),

              /* only changed values cause an update of the vibe state */
              monitoringActive.distinctUntilChanged(),
              monitoringStrategy.distinctUntilChanged(),
              lastUpdateTime.debounce(50L, TimeUnit.MILLISECONDS),
              (isRegistered, isMonitoringActive, strategy, tick) -> {

                /* lock both sets while the vibe state is built from them */
                synchronized (errors) {
                  // Lock order is errors, then warnings. Code that holds both must take them in
                  // this order to avoid a deadlock with this rebuild.
                  synchronized (warnings) {
                    return new VibeState(
                        isRegistered, isMonitoringActive, strategy, errors, warnings);
                  }
                }
              })

          /* deliver the updates of the vibe state on the io thread */
          .observeOn(Schedulers.io())

          .distinctUntilChanged()
          .doOnNext(ignore -> {})

          .toFlowable(BackpressureStrategy.LATEST)

          /* share the latest vibe state among multiple subscriptions */
          .replay(1)
          .refCount(1);

  @Override
  public final Flowable<Boolean> isMonitoringEnabled() {
    return enabled.distinctUntilChanged()
        .observeOn(Schedulers.io())
        .toFlowable(BackpressureStrategy.LATEST);
  }

  public final void removeError(final VibeStateError error) {
    synchronized (errors) {
      // Only a real change of the set pushes a tick, so removing an absent error costs no rebuild.
      if (errors.remove(error)) {
        lastUpdateTime.onNext(System.nanoTime());
      }
    }
  }

  public final void addError(final VibeStateError error) {
    synchronized (errors) {
      // Adding a duplicate returns false and triggers nothing.
      if (errors.add(error)) {
        lastUpdateTime.onNext(System.nanoTime());
      }
    }
  }

  public final void setRegistered(final boolean isRegistered) {
    final boolean hasChanged;

    // The NOT_REGISTERED error follows the registration flag. The set is changed before
    // registered.onNext, so a rebuild run by that emission already sees the matching error. The
    // monitor is reentrant, so that rebuild can take it again on this thread.
    synchronized (errors) {
      if (isRegistered) {
        hasChanged = errors.remove(VibeStateError.NOT_REGISTERED);
      } else {
        hasChanged = errors.add(VibeStateError.NOT_REGISTERED);
      }

      registered.onNext(isRegistered);

      if (hasChanged) {
        lastUpdateTime.onNext(System.nanoTime());
      }
    }
  }

  public final void removeWarning(final VibeStateWarning warning) {
    synchronized (warnings) {
      if (warnings.remove(warning)) {
        lastUpdateTime.onNext(System.nanoTime());
      }
    }
  }

  public final void addWarning(final VibeStateWarning warning) {
    synchronized (warnings) {
      if (warnings.add(warning)) {
        lastUpdateTime.onNext(System.nanoTime());
      }
    }
  }

  public final void setMonitoringStrategy(final MonitoringStrategy value) {
    // The first value is kept. Later calls may repeat it, but a different strategy throws and the
    // stored one stays.
    if (monitoringStrategy.hasValue() && !value.equals(monitoringStrategy.getValue())) {
      throw new IllegalStateException("Not allowed to switch monitoring strategy");
    } else {
      monitoringStrategy.onNext(value);
    }
  }

  public final void setMonitoringActive(final boolean isMonitoring) {
    monitoringActive.onNext(isMonitoring);
  }

  @Override
  public final Single<MonitoringStrategy> getMonitoringStrategy() {
    // Emits the current strategy at once if one is set, otherwise waits for the first one.
    return monitoringStrategy.firstOrError();
  }

  /* dedicated publisher for all the state updates */
  @Override
  public final Flowable<VibeState> getVibeState() {
    // All callers share one upstream subscription, and a late subscriber gets the last built state
    // at once.
    return state;
  }

  public final void setEnabled(boolean value) {
    enabled.onNext(value);
  }

  @Override
  public final Flowable<Boolean> isMonitoringActive() {
    return monitoringActive.hide()
        .distinctUntilChanged()
        .observeOn(Schedulers.io())
        .toFlowable(BackpressureStrategy.LATEST);
  }

  public final void setPaused(boolean value) {
    paused.onNext(value);
  }

  @Override
  public final Flowable<Boolean> isPaused() {
    return paused
        .distinctUntilChanged()
        .observeOn(Schedulers.io())
        .toFlowable(BackpressureStrategy.LATEST);
  }

  @Override
  public final Flowable<Boolean> isRegistered() {
    // BUFFER rather than LATEST, so a slow consumer still sees every registration change in order.
    return registered.hide()
        .distinctUntilChanged()
        .observeOn(Schedulers.io())

        /* buffer, so that no change of the registration state is lost */
        .toFlowable(BackpressureStrategy.BUFFER);
  }

  @Override
  public final Flowable<Boolean> isForeground() {
    return ActivityForegroundTracker.observeForeground();
  }

  /* true while in foreground or paused */
  @Override
  public final Flowable<Boolean> isForegroundOrPaused() {
    // The 200 ms debounce hides short flips, e.g. foreground turning false just before paused
    // turns true.
    return Flowable.combineLatest(
            isForeground(), isPaused(), (foreground, paused) -> (foreground || paused))
        .debounce(200L, TimeUnit.MILLISECONDS)
        .distinctUntilChanged();
  }
}
