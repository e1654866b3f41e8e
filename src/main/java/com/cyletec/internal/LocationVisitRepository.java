/*
 * Keeps reactive views of device location, presence near known places, activity transitions and
 * location state, and saves recent items to stores that are pruned against a 30-minute window.
 * observeActive, observeActivities and observeUpdates each build one shared Flowable on first call
 * under synchronized(this) and return that instance afterwards. Inside, Flowable.create seeds a
 * BehaviorSubject from the stored latest item, subscribes to the live source to write into the
 * store and the subject, and forwards the subject's distinct values to subscribers. replay(1) with
 * refCount hands late subscribers the last value and drops the upstream when the last one leaves,
 * while store writes run through transactionRunner.fromSupplier.
 */
package com.cyletec.internal;

import android.location.Location;
import android.os.Build;

import com.cyletec.model.domain.place.GeoCoordinates;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class LocationVisitRepository implements ActivityStateStreams {

  private final Clock clock;
  private final TimedEventListener visitDetector;
  private final LocationProvider locationProvider;
  private final VisitSource stateSource;
  private final LocationService geocoder;
  private final ItemRepository transitionStore;
  private final RecordRepository placeStore;
  private final PendingEventDao stateStore;
  private final CompletableTask transactionRunner;
  private final Flowable<Boolean> enabled;

  /**
   * Latest-value holders written by the seeding and recording code. stateSubject starts at EMPTY
   * and presenceSubject at false, so those streams emit at once; visitSubject has no initial
   * value, so observeActivities stays silent until the first enter transition is recorded.
   */
  final BehaviorSubject<TimedValue> visitSubject;
  final BehaviorSubject<LocationFix> stateSubject;
  final BehaviorSubject<Boolean> presenceSubject;

  /**
   * Built on first call and reused; each read and write of these happens inside
   * synchronized(this).
   */
  private Flowable<TimedValue> visitStream;
  private Flowable<LocationFix> stateStream;
  private Flowable<Boolean> presenceStream;
  private Flowable<LocationSample> activeVisits;

  public LocationVisitRepository(Clock clock, TimedEventListener visitDetector,
      LocationProvider locationProvider,
      VisitSource stateSource, LocationService geocoder,
      ItemRepository transitionStore,
      RecordRepository placeStore, PendingEventDao stateStore,
      CompletableTask transactionRunner) {
    this.visitSubject = BehaviorSubject.create();
    this.stateSubject = BehaviorSubject.createDefault(LocationFix.EMPTY);
    this.presenceSubject = BehaviorSubject.createDefault(false);
    this.clock = clock;
    this.visitDetector = visitDetector;
    this.locationProvider = locationProvider;
    this.stateSource = stateSource;
    this.geocoder = geocoder;
    this.transitionStore = transitionStore;
    this.placeStore = placeStore;
    this.stateStore = stateStore;
    this.transactionRunner = transactionRunner;

    // True only while all three sources report enabled, and nothing is emitted until each has
    // emitted once. distinctUntilChanged drops repeats; replay(1).refCount(1) shares one upstream
    // subscription, gives new subscribers the last value, and disconnects when the last subscriber
    // leaves.
    enabled = Flowable.combineLatest(locationProvider.observeEnabled(), stateSource.observeEnabled(),
            visitDetector.observeEnabled(),
            (locationProviderEnabled, visitSourceEnabled, timedEventListenerEnabled) -> locationProviderEnabled && visitSourceEnabled && timedEventListenerEnabled)
        .distinctUntilChanged().replay(1).refCount(1);
  }

  /**
   * Absent optional values become -1. Altitude, speed and bearing accuracy are read only on API 26
   * (O) and later and only when the value itself is present: a fix with speed 3.2 and no speed
   * accuracy gives speed 3.2 and speedAccuracy -1.
   */
  private LocationSample2 toSample(Location location) {
    long fixTime = location.getTime();
    GeoCoordinates coords = new GeoCoordinates(location.getLatitude(), location.getLongitude());
    // Called only after observeFreshLocations has kept fixes with hasAccuracy, so the -1 branch is
    // not reached on that path.
    float accuracy = location.hasAccuracy() ? location.getAccuracy() : -1F;
    double altitude = -1D;
    float altitudeAccuracy = -1F;
    float speed = -1F;
    float speedAccuracy = -1F;
    float bearing = -1F;
    float bearingAccuracy = -1F;
    if (location.hasAltitude()) {
      altitude = location.getAltitude();
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
          && location.hasVerticalAccuracy()) {
        altitudeAccuracy = location.getVerticalAccuracyMeters();
      }
    }
    if (location.hasSpeed()) {
      speed = location.getSpeed();
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
          && location.hasSpeedAccuracy()) {
        speedAccuracy = location.getSpeedAccuracyMetersPerSecond();
      }
    }
    if (location.hasBearing()) {
      bearing = location.getBearing();
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
          && location.hasBearingAccuracy()) {
        bearingAccuracy = location.getBearingAccuracyDegrees();
      }
    }
    return new LocationSample2(fixTime, coords, accuracy, altitude, altitudeAccuracy, speed, speedAccuracy,
        bearing, bearingAccuracy);
  }

  @Override
  public final Single<List<LocationSample>> getEntries() {
    // Takes the first list from getAll as a one-time snapshot; firstOrError fails the Single if
    // the store's stream completes without emitting. Each stored item becomes a LocationSample
    // with timestamp, coordinates and horizontal accuracy.
    return this.placeStore
        .getAll()
        .firstOrError()
        .flatMapObservable(stateFixes -> Observable.fromIterable(stateFixes))
        .map(s -> new LocationSample(s.getTimestamp(), s.getCoordinates(), s.getHorizontalAccuracy()))
        .toList();
  }

  @Override
  public final Flowable<Boolean> observeEnabled() {
    return this.enabled;
  }

  @Override
  public final Flowable<Boolean> observeActive() {
    synchronized (this) {
      if (this.presenceStream == null) {
        this.presenceStream =
            Flowable.<Boolean>create(
                    emitter -> {
                      CompositeDisposable subs = new CompositeDisposable();

                      // The stored latest sample is checked first, so presence is known before any
                      // new fix arrives; with no stored sample presence is set to false. Fresh
                      // locations follow in order, each checked with geocoder.isNearby and written
                      // to presenceSubject. When this chain completes or fails, the emitter
                      // completes or errors with it.
                      subs.add(
                          Flowable.concatArray(
                                  placeStore.getLatest()
                                      .map(sample -> new LocationSample(sample.getTimestamp(), sample.getCoordinates(), sample.getHorizontalAccuracy()))
                                      .switchIfEmpty(Completable.fromAction(() -> presenceSubject.onNext(false)).toMaybe())
                                      .toFlowable(),
                                  observeFreshLocations())
                              .flatMapCompletable(
                                  loc -> geocoder.isNearby(loc.getCoordinates())
                                      .flatMapCompletable(
                                          isNear -> Completable.fromAction(
                                              () -> presenceSubject.onNext(isNear))))
                              .subscribeOn(Schedulers.io())
                              .subscribe(
                                  emitter::onComplete, emitter::onError));

                      // Subscribers see presenceSubject without repeats, starting with its current
                      // value, false by default.
                      subs.add(
                          presenceSubject
                              .distinctUntilChanged()
                              .subscribe(emitter::onNext, emitter::onError));

                      // Disposing the shared stream disposes both inner subscriptions.
                      emitter.setDisposable(subs);
                    },
                    BackpressureStrategy.LATEST)
                .distinctUntilChanged()
                .replay(1)
                .refCount();
      }
      return this.presenceStream;
    }
  }

  /**
   * A null update yields an empty Maybe, so nothing runs. Otherwise the state is pushed to
   * stateSubject inside the transaction supplier, ahead of the store write.
   */
  final Completable applyState(LocationFix stateUpdate) {
    return Maybe.fromCallable(() -> stateUpdate)
        .flatMapCompletable(
            actualStateUpdate ->
                transactionRunner.fromSupplier(
                    () -> {
                      stateSubject.onNext(actualStateUpdate);
                      if (actualStateUpdate.hasCoordinates()) {
                        // A state with coordinates is stored with a null visit id, which
                        // observeUpdates later restores, and rows older than 30 minutes before now
                        // are removed: at now = 3,600,000 ms the cutoff is 1,800,000.
                        return stateStore.insert(
                                new LocationFix2(actualStateUpdate.getTimestamp(),
                                    null,
                                    Objects.requireNonNull(actualStateUpdate.getCoordinates()),
                                    actualStateUpdate.getAccuracy()))
                            .andThen(
                                stateStore.deleteOlderThan(
                                    clock.getEpochMillis() - TimeUnit.MINUTES.toMillis(30)));
                      } else {
                        return stateStore.deleteById(clock.getEpochMillis());
                      }
                    }));
  }

  @Override
  public final Flowable<LocationSample> observeRecords() {
    // Emits one sample per fresh location: the location itself when isNearby is true, otherwise a
    // sample with the same timestamp, GeoCoordinates.MISSING and accuracy 9999. Subscribing also
    // starts the shared fresh-location stream, which saves each fix.
    return this.observeFreshLocations()
        .flatMapSingle(
            location ->
                this.geocoder
                    .isNearby(location.getCoordinates())
                    .filter(near -> near)
                    .map(near -> location)
                    .switchIfEmpty(Single.just(
                        new LocationSample(location.getTimestamp(),
                            GeoCoordinates.MISSING,
                            9999.0F))));
  }

  /**
   * An enter transition is pushed to visitSubject as its timestamp and zone before being saved, so
   * observeActivities sees it even if the save fails; other types are only stored. The prune
   * cutoff is 30 minutes before the transition's own timestamp, not the clock: at 10,000,000 ms it
   * removes rows older than 8,200,000. A null transition completes without effect.
   */
  final Completable recordTransition(TransitionEvent transition) {
    return Maybe.fromCallable(() -> transition)
        .flatMapCompletable(
            actualTransition -> {
              if (actualTransition.getTransitionType()
                  == ActivityTransitionType.TRANSITION_ENTER) {
                this.visitSubject.onNext(
                    new TimedValue(actualTransition.getTimestamp(),
                        actualTransition.getZone()));
              }
              return this.transactionRunner.fromSupplier(
                  () ->
                      this.transitionStore
                          .save(actualTransition)
                          .andThen(
                              this.transitionStore.deleteOlderThan(
                                  actualTransition.getTimestamp()
                                      - TimeUnit.MINUTES.toMillis(30))));
            });
  }

  @Override
  public final Flowable<Boolean> observeStatus() {
    // Reports only the location provider's flag, unlike observeEnabled, which also requires the
    // other two sources.
    return this.locationProvider.observeEnabled();
  }

  @Override
  public final Flowable<TimedValue> observeActivities() {
    synchronized (this) {
      if (this.visitStream == null) {
        this.visitStream =
            Flowable.<TimedValue>create(
                    emitter -> {
                      CompositeDisposable subs = new CompositeDisposable();
                      Flowable<TimedEvent> activities = this.visitDetector.observeValues();

                      // Seeds with the latest stored transition if it was an enter; if it was
                      // another type or none exists, a synthetic UNKNOWN enter at the current
                      // clock time is used. Live events follow, with publish sharing one
                      // subscription so the first live event passes only if it is an UNKNOWN enter
                      // while all later ones pass. Every item, seed included, goes through
                      // recordTransition, and an error ends this recording quietly instead of
                      // reaching subscribers.
                      subs.add(
                          Flowable.concatArray(
                              this.transitionStore
                                  .getLatest()
                                  .filter(
                                      activity ->
                                          ActivityTransitionType.TRANSITION_ENTER
                                              == activity.getTransitionType())
                                  .switchIfEmpty(
                                      Single.just(
                                          new TransitionEvent(clock.getEpochMillis(),
                                              ActivityType.UNKNOWN,
                                              ActivityTransitionType.TRANSITION_ENTER)))
                                  .toFlowable(),
                              activities
                                  .publish(
                                      activity ->
                                          Flowable.merge(
                                              activity
                                                  .take(1)
                                                  .filter(
                                                      value ->
                                                          value.getType() == ActivityType.UNKNOWN
                                                              && value.getEvent()
                                                              == ActivityTransitionType.TRANSITION_ENTER),
                                              activity.skip(1)))
                                  .map(
                                      activity ->
                                          new TransitionEvent.Builder(activity.getType())
                                              .setTimestamp(activity.getTimestamp())
                                              .setTransitionType(activity.getEvent())
                                              .build()))
                              .flatMapCompletable(this::recordTransition)
                              .onErrorResumeNext(error -> Completable.fromAction(() -> {
                              }))
                              .subscribeOn(Schedulers.io())
                              .subscribe(() -> {
                              }));

                      // Repeats are judged by the value alone, so entering the same value again
                      // with a new timestamp emits nothing.
                      subs.add(
                          this.visitSubject
                              .distinctUntilChanged(TimedValue::getValue)
                              .subscribe(emitter::onNext, emitter::onError));

                      emitter.setDisposable(subs);
                    },
                    BackpressureStrategy.LATEST)
                .replay(1)
                .refCount();
      }
      return this.visitStream;
    }
  }

  @Override
  public final Flowable<LocationFix> observeUpdates() {
    synchronized (this) {
      if (this.stateStream == null) {
        this.stateStream =
            Flowable.<LocationFix>create(
                    emitter -> {
                      CompositeDisposable subs = new CompositeDisposable();

                      // Restores the last state from the first stored fix: one without a visit id,
                      // as applyState writes, becomes a LocationFix with its timestamp,
                      // coordinates and accuracy; one with a visit id, or an empty store, resets
                      // to EMPTY.
                      subs.add(
                          this.stateStore
                              .getFirst()
                              .switchIfEmpty(
                                  Completable.fromAction(
                                          () -> stateSubject.onNext(LocationFix.EMPTY))
                                      .toMaybe())
                              .flatMapCompletable(
                                  stateFix ->
                                      Completable.fromAction(
                                          () -> {
                                            if (stateFix.getVisitId() == null) {
                                              stateSubject.onNext(
                                                  new LocationFix(stateFix.getTimestamp(),
                                                      stateFix.getCoordinates(),
                                                      stateFix.getAccuracy()));
                                            } else {
                                              stateSubject.onNext(LocationFix.EMPTY);
                                            }
                                          }))
                              .subscribe(() -> {
                              }));

                      // Live state values are deduplicated and each passed to applyState, which
                      // updates the subject and the store; an error ends this subscription
                      // quietly, after which later states are no longer applied.
                      subs.add(
                          this.stateSource
                              .observeValues()
                              .distinctUntilChanged()
                              .flatMapCompletable(this::applyState)
                              .onErrorResumeNext(
                                  error -> Completable.fromAction(
                                      () -> {
                                      }))
                              .subscribeOn(Schedulers.io())
                              .subscribe(() -> {
                              }));

                      // Subscribers see stateSubject without repeats, starting with EMPTY or the
                      // restored state.
                      subs.add(
                          this.stateSubject
                              .distinctUntilChanged()
                              .subscribe(emitter::onNext, emitter::onError));

                      emitter.setDisposable(subs);
                    },
                    BackpressureStrategy.LATEST)
                .replay(1)
                .refCount();
      }
      return this.stateStream;
    }
  }

  /**
   * Starts with the current or a fresh location, then live updates, keeping only fixes whose
   * accuracy is known and under 200 m: 150 passes, while 200 or an unknown accuracy is dropped.
   * Each kept fix is saved, and deleteById gets its timestamp minus 30 minutes (1,800,000 for a
   * fix at 3,600,000) in the same transaction; a storage error is ignored so the sample is still
   * emitted. refCount(1) shares one location subscription among observeActive, observeRecords and
   * other callers, and replay(1) hands the newest sample to late subscribers.
   */
  final Flowable<LocationSample> observeFreshLocations() {
    synchronized (this) {
      if (this.activeVisits == null) {
        this.activeVisits =
            Flowable.concatArray(
                    this.locationProvider.getCurrentOrFreshLocation().toFlowable(),
                    this.locationProvider.observeValues())
                .filter(l -> l.hasAccuracy() && l.getAccuracy() < 200f)
                .map(this::toSample)
                .flatMapSingle(
                    stampedFix ->
                        this.transactionRunner
                            .fromSupplier(
                                () ->
                                    this.placeStore
                                        .save(stampedFix)
                                        .andThen(
                                            this.placeStore.deleteById(
                                                stampedFix.getTimestamp()
                                                    - TimeUnit.MINUTES.toMillis(30))))
                            .onErrorComplete(ex -> true)
                            .andThen(Single.just(new LocationSample(stampedFix.getTimestamp(),
                                stampedFix.getCoordinates(),
                                stampedFix.getHorizontalAccuracy()))))
                .replay(1)
                .refCount(1);
      }
      return this.activeVisits;
    }
  }
}
