/*
 * Tracks whether the device is dwelling at a known spot and publishes that as a LocationFix.
 * Subscribing to observeValues starts three pipelines: forwarding the shared state subject,
 * applying place transitions from the store, and turning location updates into two circular
 * regions centred on the device, of 50 m and 100 m, which are written back to the store. A dwell
 * transition sets the state to a region's centre and radius; entry, exit, or a location that
 * reaches past the stored regions clears it. Transition handling and location handling change the
 * state while holding its monitor.
 */
package com.cyletec.internal;

import android.location.Location;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class GeofenceStateTracker implements VisitSource {

    private static final String NAME = "v0";

    /**
     * Radius of the inner region; a fix that reaches past it leads computeRegions to rebuild
     * regions around the new location.
     */
    private static final float DEVICE_RADIUS_METERS = 50f;

    /**
     * Radius of the outer region, twice the inner one; a fix that reaches past it also gets the
     * outer region rebuilt.
     */
    private static final float DWELL_RADIUS_METERS = 100f;

    /**
     * Keys that computeRegions reads from the map returned by getByIds to find the two stored
     * regions.
     */
    private static final String DEVICE_REGION_KEY = "DEVICE_REGION";

    private static final String DWELL_REGION_KEY = "DWELL_REGION";

    public static final String DEVICE_SOURCE = "DEVICE";

    /**
     * Starts as EMPTY and is reset to EMPTY when the last observer of stateStream leaves, so the
     * next connection starts without a stale fix.
     */
    private final BehaviorSubject<LocationFix> state = BehaviorSubject.createDefault(LocationFix.EMPTY);

    private final Clock clock;

    private final PlaceEntryStore geofenceStore;

    private final LocationProvider locationSource;

    /**
     * Built once in the constructor; no pipeline runs until the first subscriber arrives.
     */
    private final Flowable<LocationFix> stateStream;

    /**
     * Only stores the dependencies and assembles the lazy stream; no store or location work starts
     * here.
     */
    public GeofenceStateTracker(
            final Clock clock,
            final PlaceEntryStore geofenceStore,
            final LocationProvider locationSource
    ) {
        this.clock = clock;
        this.geofenceStore = geofenceStore;
        this.locationSource = locationSource;

        // LATEST keeps only the newest fix for a slow consumer; replay(1) hands the current fix to
        // each new subscriber, and refCount(1) starts the three pipelines with the first
        // subscriber and disposes them after the last one leaves.
        stateStream = Flowable
                .<LocationFix>create(emitter -> {
                    final var subscriptions = new CompositeDisposable();
                    // distinctUntilChanged drops repeats of an equal fix, such as a second EMPTY
                    // after a reset.
                    subscriptions.add(
                            state.distinctUntilChanged()
                                    .observeOn(Schedulers.io())
                                    .subscribe(emitter::onNext, emitter::onError)
                    );

                    // A transition that fails to apply is skipped, so later transitions are still
                    // handled.
                    subscriptions.add(
                            geofenceStore
                                    .observeValues()
                                    .observeOn(Schedulers.io())
                                    .flatMapCompletable(visit -> handleTransition(visit).onErrorComplete())
                                    .subscribe(() -> {}, __ -> {})
                    );

                    // scan keeps whichever fix has the later time, keeping the held one on a tie,
                    // and distinctUntilChanged by time drops the repeat: fixes at times 10, 8, 12
                    // become 10, 10, 12, so only 10 and 12 are handled.
                    subscriptions.add(
                            locationSource.observeValues()
                                    // Only act on the most recent location.
                                    .scan((loc1, loc2) -> loc1.getTime() >= loc2.getTime() ? loc1 : loc2)
                                    .distinctUntilChanged(Location::getTime)
                                    .observeOn(Schedulers.io())
                                    .flatMapCompletable(location -> onLocationChanged(location).onErrorComplete())
                                    .subscribe(() -> {}, __ -> {})
                    );

                    // Clearing the subscriptions ends the store and location pipelines; resetting
                    // the state makes the next connection begin from EMPTY.
                    emitter.setDisposable(Disposable.fromAction(() -> {
                        subscriptions.clear();
                        state.onNext(LocationFix.EMPTY);
                    }));
                }, BackpressureStrategy.LATEST)
                .replay(1)
                .refCount(1);
    }

    /**
     * Applies one stored place transition to the state; the monitor on state keeps it from
     * interleaving with the check-then-clear in onLocationChanged.
     */
    private Completable handleTransition(final PlaceVisit geofenceForEntry) {
        return Completable.fromAction(() -> { synchronized (state) {
            final var prevState = state.getValue();
            final var visit = geofenceForEntry.getStatus();
            if (GeofenceTransition.DWELL == visit) {
                // Only the smallest region of the visit is considered; with regions of 100 m and
                // 50 m, the candidate is the 50 m one.
                geofenceForEntry.getAttributes().stream()
                        .min(Comparator.comparing(GeofenceRegion::getRadius))
                        .ifPresent(region -> {
                            // Keep the current state if it already covers the same or a smaller region.
                            if (prevState.hasCoordinates() && region.getCoordinates().equals(prevState.getCoordinates())
                                    && Float.compare(prevState.getAccuracy(), region.getRadius()) == 0 ||
                                    prevState.hasCoordinates() && prevState.getAccuracy() <= region.getRadius()) {
                                // In effect, any held fix whose accuracy is no larger than the
                                // candidate radius is kept: a held 50 m fix survives a 100 m
                                // dwell, while a held 100 m fix is replaced by the 50 m one.
                                return;
                            }

                            // The new fix takes the visit's timestamp, the region centre, and the
                            // radius as its accuracy.
                            state.onNext(new LocationFix(geofenceForEntry.getTimestamp(), region.getCoordinates(), region.getRadius()));
                        });
            } else if (GeofenceTransition.EXIT == visit || GeofenceTransition.ENTRY == visit) {
                // Entry and exit both clear the fix; any other status leaves it unchanged.
                state.onNext(LocationFix.EMPTY);
            }
        }});
    }

    /**
     * Writes the given regions, then takes one snapshot of all stored regions and asks the store
     * to delete stale ones, passing the current time and the ids of the active regions; with an
     * empty set, only the cleanup happens.
     */
    private Completable syncRegions(Set<GeofenceRegion> computedGeofences) {
        return geofenceStore.updateAll(computedGeofences)
                .andThen(geofenceStore.observeAll().firstElement().flatMapObservable(Observable::fromIterable)
                        .filter(GeofenceRegion::isActive)
                        .map(GeofenceRegion::getRegionId)
                        .toList()
                        .flatMapCompletable(activeRegions -> geofenceStore.deleteStale(
                                clock.getEpochMillis(), activeRegions)));

    }

    /**
     * Compares a new fix with the stored device regions to decide which must be rebuilt, and
     * returns the rebuilt ones; the set is empty when both still fit.
     */
    private Single<Set<GeofenceRegion>> computeRegions(final Location rawLocation) {
        return geofenceStore.getByIds(DEVICE_SOURCE)
                .map(it -> {
                    final var device = it.get(DEVICE_REGION_KEY);
                    boolean shouldCreateDevice;
                    boolean shouldCreateDwell;
                    // When the inner region is missing, or the outer one is missing below, both
                    // are rebuilt.
                    if (device == null) {
                        shouldCreateDevice = true;
                        shouldCreateDwell = true;
                    }
                    else {
                        final var distanceToCenter = GeoUtils.distanceMeters(rawLocation, device.getCoordinates());
                        final var dwell = it.get(DWELL_REGION_KEY);
                        if (dwell == null) {
                            shouldCreateDwell = true;
                            shouldCreateDevice = true;
                        }
                        else {
                            // A precise fix (accuracy under 50 m) that still reaches out of the
                            // inner region rebuilds the inner one, and the outer one only if it
                            // reaches out of that too. Example: a fix 40 m from both centres with
                            // 20 m accuracy gives 60 > 50, so the inner region is rebuilt, while
                            // 60 <= 100 keeps the outer.
                            if (rawLocation.hasAccuracy() && rawLocation.getAccuracy() < device.getRadius()
                                    && extendsBeyondRegion(rawLocation, device)) {
                                shouldCreateDwell = extendsBeyondRegion(rawLocation, dwell);
                                shouldCreateDevice = true;
                            }
                            else {
                                // Otherwise, both are rebuilt together when the centre lies
                                // outside the inner radius or the fix reaches out of the outer
                                // region: 30 m from both centres with 80 m accuracy gives 110 >
                                // 100, so both are rebuilt; with 60 m accuracy it gives 90, so
                                // neither is.
                                shouldCreateDevice = distanceToCenter > device.getRadius() || extendsBeyondRegion(rawLocation, dwell);
                                shouldCreateDwell = shouldCreateDevice;
                            }
                        }
                    }

                    final var regions = new HashSet<GeofenceRegion>();
                    if (shouldCreateDevice) {
                        // Make sure we use DEVICE as source, so we'll find this next time we update locations.
                        regions.add(
                                new GeofenceRegion.GeofenceRegionBuilder(DEVICE_REGION_KEY)
                                        .withLabel(DEVICE_SOURCE)
                                        .withCoordinatesAndRadius(rawLocation.getLatitude(), rawLocation.getLongitude(), DEVICE_RADIUS_METERS)
                                        .withTimestamp(clock.getEpochMillis())
                                        .withActive(true)
                                        .build()
                        );
                    }

                    // The outer region is built like the inner one, but with its own key and the
                    // 100 m radius.
                    if (shouldCreateDwell) {
                        regions.add(
                                new GeofenceRegion.GeofenceRegionBuilder(DWELL_REGION_KEY)
                                        .withLabel(DEVICE_SOURCE)
                                        .withCoordinatesAndRadius(rawLocation.getLatitude(), rawLocation.getLongitude(), DWELL_RADIUS_METERS)
                                        .withTimestamp(clock.getEpochMillis())
                                        .withActive(true)
                                        .build()
                        );
                    }

                    return regions;
                });
    }

    // True when the location, including its accuracy, reaches outside the region.
    private boolean extendsBeyondRegion(final Location location, final GeofenceRegion region) {
        // Example: 45 m from the centre with 10 m accuracy gives 55 > 50, so the fix reaches
        // outside a 50 m region; a Location without accuracy reports 0 and adds nothing.
        final var distanceToCenter = GeoUtils.distanceMeters(location, region.getCoordinates());
        final var locationAccuracy = location.getAccuracy();
        final var regionAccuracy = region.getRadius();
        return distanceToCenter + locationAccuracy > regionAccuracy;
    }

    /**
     * When any region must be rebuilt, the held fix is cleared first, because the fix now reaches
     * past a stored region; the new regions are then written with updateAll, leaving stale-region
     * deletion to syncRegions.
     */
    private Completable onLocationChanged(final Location rawLocation) {
        return computeRegions(rawLocation)
                .flatMapCompletable(
                        computedGeofences -> {
                            if (computedGeofences.isEmpty()) {
                                return Completable.complete();
                            } else {
                                return Completable.fromAction(() -> {
                                            synchronized (state) {
                                                // Clears only when a fix is held, so an EMPTY state
                                                // is not pushed again.
                                                if (state.getValue().hasCoordinates()) {
                                                    state.onNext(LocationFix.EMPTY);
                                                }
                                            }
                                        })
                                        .andThen(geofenceStore.updateAll(computedGeofences));
                            }
                        }
                );
    }

    @Override
    public Flowable<Boolean> observeEnabled() {
        return geofenceStore.observeEnabled();
    }

    @Override
    public Flowable<LocationFix> observeValues() {
        return stateStream;
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Gives a one-shot answer: with a location and nothing to rebuild, it returns the current fix;
     * otherwise it syncs the store, with the new regions or with none when no location is
     * available, and returns EMPTY. Any failure falls back to the current fix.
     */
    @Override
    public Single<LocationFix> getLatestVisit() {
        return locationSource.getCurrentOrFreshLocation()
                .flatMapSingle(location -> computeRegions(location).flatMap(computedGeofences -> {
                    if (computedGeofences.isEmpty()) {
                        // firstOrError on the BehaviorSubject emits its present value at once,
                        // because the subject always holds one.
                        return state.firstOrError();
                    } else {
                        return syncRegions(computedGeofences)
                                .andThen(Single.just(LocationFix.EMPTY));
                    }
                }))
                .switchIfEmpty(syncRegions(Collections.emptySet())
                        .doOnComplete(() -> {})
                        .andThen(Single.just(LocationFix.EMPTY)))
                .onErrorResumeNext(error -> state.firstOrError());
    }
}
