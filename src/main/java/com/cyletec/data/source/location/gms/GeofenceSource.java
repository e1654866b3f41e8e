/*
 * Keeps the stored places registered as play-services geofences and turns geofence broadcasts into
 * place visits, merged with the visits of the base tracker. insertAll, delete and updateAll change
 * the registrations with the geofence client first and only then call the base class for the
 * stored places, so a failing client call stops the base call. The visit stream is built once and
 * shared: its first subscriber checks availability, clears all fences and registers every stored
 * place again. When its last subscriber leaves, all fences are cleared in the background. The next
 * connection waits for that clearing through pendingClear before it registers again.
 */
package com.cyletec.data.source.location.gms;

import com.cyletec.data.source.LocationStatusMonitor;
import com.cyletec.internal.Clock;
import com.cyletec.internal.GeofenceManager;
import com.cyletec.internal.GeofenceRegion;
import com.cyletec.internal.GeofenceTransition;
import com.cyletec.internal.LocationPlaceTracker;
import com.cyletec.internal.PlaceVisit;
import com.cyletec.internal.RecognitionAvailability;
import com.cyletec.internal.SavedPlaceDao;
import com.cyletec.service.source.GeofenceRegionEventBroadcastReceiver;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableEmitter;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.observables.GroupedObservable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * Geofence based location source. Extends from {@link LocationPlaceTracker} and registers
 * the stored regions as geofences with the play services, emitting their transitions as visits.
 * <p/>
 * The {@link #getStore()} check has additional constraints beyond the basic ones:
 * fine and background location permission, play services and an enabled network provider.
 */
public final class GeofenceSource extends LocationPlaceTracker {

    /**
     * Shared visit stream from createEventStream; the same instance is handed to every caller of
     * observeValues.
     */
    private final Flowable<PlaceVisit> events2;
    private final GeofenceManager geofenceClient;
    private final FusedLocationSource locationSource;
    private final LocationStatusMonitor permissionState;
    /**
     * Removal started when the last subscriber left, cached so the next connection can wait for
     * it; it starts as already complete, so the first connection does not wait.
     */
    private volatile Completable pendingClear = Completable.complete();

    public GeofenceSource(final SavedPlaceDao placeStore, final GeofenceManager geofenceClient, final Clock clock,
                          final FusedLocationSource locationSource,
                          final LocationStatusMonitor permissionState) {
        super(clock, locationSource, placeStore);
        this.geofenceClient = geofenceClient;
        this.locationSource = locationSource;
        this.permissionState = permissionState;

        // Built eagerly, but Flowable.create runs subscribeEvents only when the first subscriber
        // connects, not here.
        events2 = createEventStream();
    }

    @Override
    public final String getName() {
        return "b";
    }

    @Override
    public final RecognitionAvailability getStore() {
        // The base checks come first and any result other than NONE is passed on unchanged. The
        // checks below then run in order, so the first failing one decides the result: for
        // example, with background permission missing the result is MISSING_PERMISSION even when
        // play services are absent.
        final RecognitionAvailability previous = super.getStore();
        if (RecognitionAvailability.NONE == previous) {
            if (permissionState.isFineLocationGranted() && permissionState.isBackgroundLocationGranted()) {
                if (permissionState.isGmsAvailable()) {
                    if (permissionState.isNetworkProviderEnabled()) {
                        return RecognitionAvailability.NONE;
                    } else {
                        return RecognitionAvailability.DISABLED;
                    }
                } else {
                    return RecognitionAvailability.NOT_AVAILABLE;
                }
            } else {
                return RecognitionAvailability.MISSING_PERMISSION;
            }
        } else {
            return previous;
        }
    }

    @Override
    public final Completable delete(final Collection<String> keys) {
        // Null or empty keys complete at once without calling the geofence client or the base
        // class.
        if (keys == null || keys.isEmpty()) {
            return Completable.complete();
        } else {
            keys.size();

            // The base class deletes only after the client removed the fences; andThen never
            // subscribes super.delete if removal fails.
            return geofenceClient.removeGeofences(keys)
                    .andThen(super.delete(keys));
        }
    }

    @Override
    public final Completable insertAll(final Collection<GeofenceRegion> regions) {
        if (regions == null || regions.isEmpty()) {
            return Completable.complete();
        } else {
            regions.size();

            // Regions are split by their active flag, because each group needs its own initial
            // trigger and therefore its own GeofencingRequest. The stored copies are written by
            // super.insertAll only after every group has been registered.
            return Observable.fromIterable(regions)
                    .groupBy(GeofenceRegion::isActive)
                    .flatMapCompletable(group -> {
                        final Completable result = group.map(region -> {
                            region.isActive();
                            region.getRegionId();
                            region.getLabel();

                            // Each fence uses the region id as request id and never expires. It
                            // reports enter, exit and dwell, where dwell needs 5 minutes (300000
                            // ms) inside the circle.
                            final Geofence f = new Geofence.Builder()
                                    .setRequestId(region.getRegionId())
                                    .setCircularRegion(region.getCoordinates().getLat(),
                                            region.getCoordinates().getLon(),
                                            region.getRadius())
                                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER
                                            | Geofence.GEOFENCE_TRANSITION_EXIT
                                            | Geofence.GEOFENCE_TRANSITION_DWELL)
                                    .setLoiteringDelay((int) TimeUnit.MINUTES.toMillis(5))
                                    .build();

                            return f;
                        }).toList().flatMapCompletable(geofences -> {
                            return registerGroup(group, geofences);
                        });

                        return result;
                    }).andThen(super.insertAll(regions));
        }
    }

    @Override
    public final Completable updateAll(final Collection<GeofenceRegion> regions) {
        if (regions == null || regions.isEmpty()) {
            return Completable.complete();
        } else {
            // Updating means removing the fences and stored regions by id and then inserting the
            // given regions again, so the new radius, coordinates and active flag take effect.
            return delete(regions.stream().map(GeofenceRegion::getRegionId)
                    .collect(Collectors.toList()))
                    .andThen(insertAll(regions));
        }
    }

    @Override
    public final Flowable<PlaceVisit> observeValues() {
        return events2;
    }

    @Override
    public final Flowable<Boolean> observeEnabled() {
        // Emits true only while the base source and all four permission or provider flags are
        // true. combineLatest emits nothing until every one of the five sources has emitted at
        // least once.
        return Flowable.combineLatest(
                super.observeEnabled(),
                permissionState.observeCoarseLocationGranted(),
                permissionState.observeFineLocationGranted(),
                permissionState.observeBackgroundLocationGranted(),
                permissionState.observeNetworkProviderEnabled(),
                (superEnabled, coarseLocation, fineLocation, backLoc, netLoc) -> {

                    return superEnabled && coarseLocation && fineLocation && backLoc && netLoc;
                }
        ).distinctUntilChanged();
    }

    private CompletableSource registerGroup(final GroupedObservable<Boolean, GeofenceRegion> group,
                                            final List<Geofence> fences) {
        // The group key is the region's active flag; a null key throws here instead of choosing a
        // trigger.
        final boolean active = Objects.requireNonNull(group.getKey());

        final Completable config;
        // An empty fence list completes without calling the geofence client.
        if (fences == null || fences.isEmpty()) {
            config = Completable.complete();
        } else {
            // the initial triggers right after creation depend on whether the regions are active
            final int initialRequestMode;
            // For active regions, a device already outside at registration gets an exit report at
            // once. For inactive regions, a device already inside gets an entry report. Both kinds
            // report dwell when the device stays inside.
            if (active) {
                initialRequestMode = GeofencingRequest.INITIAL_TRIGGER_DWELL | GeofencingRequest.INITIAL_TRIGGER_EXIT;
            } else {
                initialRequestMode = GeofencingRequest.INITIAL_TRIGGER_DWELL | GeofencingRequest.INITIAL_TRIGGER_ENTER;
            }

            final GeofencingRequest request = new GeofencingRequest.Builder()
                    .addGeofences(fences)
                    .setInitialTrigger(initialRequestMode)
                    .build();

            config = geofenceClient.addGeofences(request);
        }
        return config;
    }

    private Flowable<PlaceVisit> createEventStream() {
        //noinspection Convert2MethodRef
        return Flowable.<PlaceVisit>create(source -> {
            subscribeEvents(source);
        }, BackpressureStrategy.BUFFER).replay(1).refCount(1);
    }

    private void subscribeEvents(FlowableEmitter<PlaceVisit> emitter) {
        // Availability is checked again on every new connection, because permissions may have
        // changed since the last one.
        final RecognitionAvailability readyAvail = getStore();
        if (RecognitionAvailability.NONE != readyAvail) {
            emitter.onError(new IllegalStateException("Not available, check availability before " +
                    "subscribing. Prerequisite = " + readyAvail));
        } else {
            final CompositeDisposable subscription = new CompositeDisposable();

            // clear all fences, then register the stored regions again with the current time
            final long now = settings.getEpochMillis();
            // This runs in order. It waits for any removal left from the previous connection and
            // clears all fences. It then loads every stored place, copies each one with the
            // current time, and registers them all through insertAll. Any error fails the whole
            // visit stream.
            subscription.add(pendingClear.andThen(geofenceClient.clearAll())
                    .andThen(placeStore.getAll()
                            .flatMapObservable(Observable::fromIterable)
                            .map(see -> new GeofenceRegion(see.getRegionId(),
                                    see.getCoordinates(),
                                    see.getRadius(),
                                    see.isActive(),
                                    see.getLabel(),
                                    now))
                            .toList()
                            .flatMapCompletable(this::insertAll))
                    .subscribeOn(Schedulers.io()).subscribe(() -> {

                    }, emitter::onError));

            // Visits produced by the base tracker are forwarded unchanged into the same stream.
            subscription.add(super.observeValues()
                    .observeOn(Schedulers.io())
                    .subscribe(emitter::onNext, emitter::onError));

            // Each geofence broadcast becomes at most one visit; an event that maps to an empty
            // Maybe adds nothing to the stream.
            subscription.add(GeofenceRegionEventBroadcastReceiver.observeEvents()
                    .observeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .flatMapMaybe(this::onGeofenceEvent)
                    .subscribe(emitter::onNext, emitter::onError));

            // Registrations are removed without waiting, on a new thread; the next connection
            // waits for the removal to finish.
            emitter.setDisposable(Disposable.fromAction(() -> {
                // Stops the registration chain, the base visits and the broadcast events before
                // the fences are removed.
                subscription.clear();

                // remove the registrations when unsubscribed
                pendingClear = geofenceClient.clearAll()
                        .subscribeOn(Schedulers.newThread())
                        .onErrorComplete()
                        .cache();
                // Subscribing starts the removal now. cache lets the next connection's andThen
                // wait for the same run instead of starting a second one. onErrorComplete keeps a
                // failed removal from failing that connection.
                pendingClear.subscribe(); //ignored
            }));
        }
    }

    final Maybe<PlaceVisit> onGeofenceEvent(final GeofencingEvent event) {
        // The fix that triggered the fence is also fed to the location source; publishLocation
        // ignores a null location.
        locationSource.publishLocation(event.getTriggeringLocation());

        GeofenceTransition tx = null;

        // Any transition code other than enter, dwell or exit leaves tx null, and the event
        // produces no visit.
        switch (event.getGeofenceTransition()) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                tx = GeofenceTransition.ENTRY;
                break;
            case Geofence.GEOFENCE_TRANSITION_DWELL:
                tx = GeofenceTransition.DWELL;
                break;
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                tx = GeofenceTransition.EXIT;
                break;
        }

        if (tx == null) {
            event.getGeofenceTransition();
            return Maybe.empty();
        } else {
            // A null list of triggering geofences is treated as empty. The ids go into a set, so a
            // region reported twice is looked up once.
            final List<Geofence> list = Objects.requireNonNullElse(
                    event.getTriggeringGeofences(), Collections.emptyList());

            list.size();

            final Collection<String> regionIds = list.stream()
                    .map(Geofence::getRequestId)
                    .collect(Collectors.toSet());

            final GeofenceTransition finalTx = tx;
            // Only regions that are still stored become part of the visit; if none are found, the
            // Maybe completes empty. The visit time is the fix time of the triggering location,
            // and a missing location makes the Maybe fail with a NullPointerException.
            return placeStore.getByKeys(regionIds)
                    .flatMapMaybe(regions -> {

                        return Maybe.<PlaceVisit>create(emitter -> {
                            if (regions.isEmpty()) {
                                Arrays.toString(regionIds.toArray());
                                emitter.onComplete();
                            } else {
                                // fewer stored regions than triggered geofences is tolerated
                                if (list.size() != regions.size()) {
                                    regions.size();
                                }

                                emitter.onSuccess(new PlaceVisit(Objects.requireNonNull(event.getTriggeringLocation())
                                        .getTime(), finalTx, regions));
                            }
                        });
                    });
        }

    }
}
