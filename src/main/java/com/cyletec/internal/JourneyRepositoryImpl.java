/*
 * Stores the user's check-in as TimelineEntry2 records in a VibeStore, keeps the user-state info
 * in a ReactiveStore, and converts records to and from the Waypoint model. Check-ins are created
 * through the WaypointFactory, converted by toRecord and inserted. Local check-outs are written by
 * buildCheckOut, which inserts a CHECK_OUT record and then deletes the check-in it closes.
 * clearWaypoints sends stored records to the WaypointFactory and empties the store, and
 * updateWaypoint runs it before creating a new check-in. Whether a check-in exists is derived from
 * the store's record count and shared through one cached Flowable.
 */
package com.cyletec.internal;

import android.location.Location;
import android.os.SystemClock;

import com.cyletec.model.domain.ModeOfTransport;
import com.cyletec.model.domain.context.UserStateIdleType;
import com.cyletec.model.domain.context.UserStateInfo;
import com.cyletec.model.domain.context.WaypointRequest;
import com.cyletec.model.domain.place.GeoCoordinates;
import com.cyletec.model.domain.timeline.Waypoint;
import com.cyletec.model.domain.timeline.WaypointType;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.time.Instant;
import java.util.Objects;

public final class JourneyRepositoryImpl implements UserStateRepository {
    /**
     * State used for any snapshot built by stateSupplier: idle, awaiting data.
     */
    private static final UserStateInfo IDLE_STATE = new UserStateInfo.Builder()
            .withIdleState(UserStateIdleType.AWAITING_DATA).build();
    /**
     * Handed to every stateCache call. Each invocation wraps IDLE_STATE in a new snapshot.
     */
    private final Supplier<Single<UserStateSnapshot>> stateSupplier =
            () -> Single.just(new UserStateSnapshot(IDLE_STATE));
    private final ReactiveStore<UserStateSnapshot> stateCache;
    private final VibeStore store;
    private final WaypointFactory journeyService;
    private final Clock clock;
    /**
     * Built on the first observeEnabled call and reused after that.
     */
    private Flowable<Boolean> waypointsFlow;

    public JourneyRepositoryImpl(ReactiveStore<UserStateSnapshot> stateCache,
                                 VibeStore store, WaypointFactory journeyService, Clock clock,
                                 SettingsStore settingsStore) {
        this.stateCache = stateCache;
        this.store = store;
        this.journeyService = journeyService;
        this.clock = clock;
        // Runs once at construction on a new thread. If the cached snapshot has an active interval
        // end, that time is saved as the last sync time, and only after the commit completes is a
        // new snapshot built from the state alone emitted. Without an interval end the refresh
        // yields empty.
        stateCache.refresh(stateSupplier, current -> {
            if (current.getActiveIntervalEnd() == null) {
                return Maybe.empty();
            }
            return settingsStore.edit().setLastSyncTime(current.getActiveIntervalEnd()).commit()
                    .andThen(Maybe.just(new UserStateSnapshot(current.getState())));
        }).subscribeOn(Schedulers.newThread()).subscribe();
    }

    /**
     * Converts a waypoint into a storable record. The device location becomes the origin
     * LocationFix3, flagged as mocked only when its provider is exactly "mocked". The search
     * location becomes the destination. A missing time falls back to the epoch and a missing
     * accuracy to -1.
     */
    public final TimelineEntry2 toRecord(Waypoint waypoint) {
        LocationFix3 origin = null;
        if (waypoint.getDeviceLocation() != null) {
            origin = new LocationFix3(
                    Objects.requireNonNullElse(waypoint.getDeviceLocationTime(), Instant.EPOCH),
                    waypoint.getDeviceLocation(),
                    Objects.requireNonNullElse(waypoint.getDeviceLocationHorizontalAccuracy(), -1f),
                    "mocked".equals(waypoint.getDeviceLocationProvider()));
        }
        LocationFix3 destination = null;
        if (waypoint.getSearchLocation() != null) {
            destination = new LocationFix3(
                    Objects.requireNonNullElse(waypoint.getSearchLocationTime(), Instant.EPOCH),
                    waypoint.getSearchLocation(),
                    Objects.requireNonNullElse(waypoint.getSearchLocationHorizontalAccuracy(), -1f),
                    true);
        }
        boolean hasTransit = waypoint.getJourneyId() != null ||
                waypoint.getTransitMode() != ModeOfTransport.UNKNOWN || waypoint.getTransitDetails() != null;
        // The third argument is SystemClock.elapsedRealtime() at conversion time. That clock
        // counts from boot and is unaffected by changes to the wall clock.
        return new TimelineEntry2(
                waypoint.getId(),
                waypoint.getWaypointType(),
                SystemClock.elapsedRealtime(),
                Objects.requireNonNullElse(waypoint.getReceivedTime(), Instant.EPOCH),
                waypoint.getCreatedAt(),
                origin,
                destination,
                waypoint.getPoi(),
                waypoint.getAttributes());
    }

    /**
     * Reverses toRecord. The provider comes back as "mocked" or "fused" from the origin's flag.
     * The destination is used only when a POI is present: with a POI and no destination, the POI
     * is attached alone.
     */
    public final Waypoint toWaypoint(TimelineEntry2 entry) {
        LocationFix3 origin = entry.getOrigin();
        Waypoint.Builder builder =
                new Waypoint.Builder(entry.getType()).withId(entry.getId()).createdAt(entry.getStartTime());
        if (origin != null) {
            builder.withDeviceLocation(origin.getCoordinates(),
                    origin.getTime(),
                    origin.getAccuracy(),
                    origin.isMocked() ? "mocked" : "fused");
        }
        if (entry.getPoi() != null) {
            LocationFix3 destination = entry.getDestination();
            if (destination == null) {
                builder.withPoi(entry.getPoi());
            } else {
                builder.withPoi(entry.getPoi(), destination.getCoordinates(),
                        destination.getTime(), destination.getAccuracy());
            }
        }
        if (entry.getTags() != null) {
            builder.withCustomAttributes(entry.getTags());
        }
        return builder.build();
    }

    @Override
    public final Completable updateUserState(UserStateInfo state) {
        // The mapper ignores the current snapshot and always builds one from the given state.
        return stateCache.replace(stateSupplier, current -> Single.just(new UserStateSnapshot(state)));
    }

    @Override
    public final Completable clearWaypoints() {
        // Each record emitted by getVibe is rebuilt as a LocationWaypoint with its locations, POI,
        // attributes and times. requireNonNull fails the chain with a NullPointerException for a
        // record that has no end time, before anything is sent for it.
        return store.getVibe()
                .map(entry -> {
                    LocationWaypoint.Builder builder = new LocationWaypoint.Builder(entry.getType());
                    if (entry.getOrigin() != null) {
                        builder.setLocation(entry.getOrigin());
                    }
                    if (entry.getPoi() != null) {
                        builder.setPoi(entry.getPoi());
                    }
                    if (entry.getDestination() != null) {
                        builder.setSecondaryLocation(entry.getDestination());
                    }
                    builder.setAttributes(entry.getTags());
                    return builder.setTimes(entry.getStartTime(), Objects.requireNonNull(entry.getEndTime()))
                            .build();
                })
                .flatMapCompletable(waypoint -> Completable.defer(
                        () -> journeyService.createWaypoint(waypoint)
                                .flatMapCompletable(mqttWaypoint -> store.removeAll())));
    }

    @Override
    public final Completable createWaypoint(WaypointRequest waypoint, Location location) {
        // Deferred so that store.getLatest is queried again on each subscription. With no stored
        // check-in the chain fails with IllegalStateException instead of completing quietly.
        return Completable.defer(
                () -> {
                    Single<TimelineEntry2> single = store.getLatest()
                            .switchIfEmpty(Single.error(new IllegalStateException(
                                    "Not currently checked-in? Unable to create checkout")));
                    return single.flatMapCompletable(
                            record -> buildCheckOut(location, waypoint, record));
                });
    }

    private CompletableSource buildCheckOut(Location location, WaypointRequest waypoint,
                                            TimelineEntry2 record) {
        // Example: a stored reading of 5000000 and a current one of 5600000 give 600000 ms, so the
        // checkout time is ten minutes after the check-in start time.
        final long entryElapsedTime = SystemClock.elapsedRealtime();
        // time passed since the check-in record was taken, added to its start time
        final long duration = entryElapsedTime - record.getDuration();

        // The checkout gets an empty id and the current instant from clock. The device location is
        // the origin when one is given, and the request's search location, POI and attributes are
        // used when present. A null request leaves all three empty.
        TimelineEntry2 checkout = new TimelineEntry2("",
                WaypointType.CHECK_OUT,
                entryElapsedTime,
                clock.getInstant(),
                record.getStartTime().plusMillis(duration),
                location == null ? null : new LocationFix3(Instant.ofEpochMilli(location.getTime()),
                        new GeoCoordinates(location.getLatitude(), location.getLongitude()),
                        location.getAccuracy(), GeoUtils.isMockLocation(location)),
                waypoint == null || waypoint.getSearchLocation() == null ? null :
                        new LocationFix3(Instant.ofEpochMilli(waypoint.getSearchLocation().getTime()),
                                new GeoCoordinates(waypoint.getSearchLocation().getLatitude(),
                                        waypoint.getSearchLocation().getLongitude()),
                                waypoint.getSearchLocation().getAccuracy(),
                                GeoUtils.isMockLocation(waypoint.getSearchLocation())),
                waypoint == null ? null : waypoint.getPoi(),
                waypoint == null ? null : waypoint.getAttributes());
        // Insert runs before delete, so a failed insert leaves the check-in in place rather than
        // losing both records.
        return store.insert(checkout)
                .andThen(store.delete(record));
    }


    @Override
    public final Maybe<Waypoint> getLastWaypoint() {
        // Empty when nothing is stored.
        return store.getLatest().map(this::toWaypoint);
    }

    @Override
    public final Completable updateWaypoint(WaypointRequest waypoint, Location userLocation) {
        // Stored records are flushed through clearWaypoints first. Only after that completes is
        // the new check-in created remotely, converted by toRecord and inserted, so a failed flush
        // means no new check-in.
        return clearWaypoints().andThen(
                journeyService.createWaypoint(WaypointType.CHECK_IN, waypoint, userLocation)
                        .map(this::toRecord)).flatMapCompletable(store::insert);
    }

    @Override
    public final Flowable<Boolean> observeEnabled() {
        // Counts of 2 and then 3 both map to true, and distinctUntilChanged passes only the first.
        // replay(1) with refCount(1) lets all observers share one store subscription, gives late
        // observers the latest value, and drops the subscription when the last observer leaves.
        if (waypointsFlow == null) {
            waypointsFlow = store.observeCount()
                    .map(count -> count > 0)
                    .distinctUntilChanged()
                    .replay(1)
                    .refCount(1);
        }
        return waypointsFlow;
    }

    @Override
    public final Completable deleteWaypoint(WaypointRequest waypoint, Location userLocation) {
        // The check-out is created remotely first, and the local store is emptied only if that
        // succeeds.
        return journeyService.createWaypoint(WaypointType.CHECK_OUT, waypoint, userLocation)
                .flatMapCompletable(it -> store.removeAll());
    }

    @Override
    public final Single<UserStateInfo> getUserState() {
        return stateCache.fetch(stateSupplier).map(UserStateSnapshot::getState);
    }

    @Override
    public final Single<Boolean> isEnabled() {
        // Takes the current value from the shared flow. If the flow completes without emitting,
        // the Single fails with NoSuchElementException.
        return observeEnabled().firstOrError();
    }
}
