/*
 * Records a user's check-in and check-out as Rx Completables and keeps a stored time that isActive
 * compares against the clock. save checks the monitoring strategy and that no check-in exists. It
 * then writes the waypoint with the last known location or null, and sets the stored time from the
 * beacon config's maximum checked-in interval. saveAfter needs an existing check-in and deletes
 * the waypoint; if the delete fails, it creates one and queues a state sync. It then sets the
 * stored time to now plus the given delay.
 */
package com.cyletec.internal.context.monitoring;

import android.location.Location;

import com.cyletec.internal.Clock;
import com.cyletec.internal.KeyValueStore;
import com.cyletec.internal.MonitoringRepository;
import com.cyletec.internal.SettingsStore;
import com.cyletec.internal.BeaconConfig;
import com.cyletec.internal.UserStateRepository;
import com.cyletec.internal.UserActivityStream;
import com.cyletec.internal.WorkScheduler;
import com.cyletec.internal.sensing.location.LocationSensor;
import com.cyletec.model.api.data.MonitoringStrategy;
import com.cyletec.model.domain.context.WaypointRequest;
import com.cyletec.model.domain.timeline.Waypoint;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;

import java.time.Instant;

public class CheckInManager implements UserActivityStream {

    private final MonitoringRepository configSource;
    private final SettingsStore checkInStore;
    private final KeyValueStore timelineSource;
    private final LocationSensor locationSource;
    private final WorkScheduler waypointUploader;
    private final UserStateRepository waypointStore;
    private final Clock clock;

    public CheckInManager(MonitoringRepository configSource,
                          UserStateRepository waypointStore,
                          SettingsStore checkInStore,
                          KeyValueStore timelineSource,
                          LocationSensor locationSource,
                          WorkScheduler waypointUploader,
                          Clock clock
    ) {
        this.configSource = configSource;
        this.waypointStore = waypointStore;
        this.checkInStore = checkInStore;
        this.timelineSource = timelineSource;
        this.locationSource = locationSource;
        this.waypointUploader = waypointUploader;
        this.clock = clock;
    }

    @Override
    public final Completable save(WaypointRequest request) {
        // Any error from the strategy check ends the chain before anything is written. With no
        // last known location, switchIfEmpty writes the waypoint with a null location and yields
        // an empty result. The flatMapCompletable that writes with a location therefore runs only
        // when a location exists.
        return configSource.getMonitoringStrategy()
            .flatMapCompletable(this::checkInForStrategy)
            .andThen(Completable.defer(() -> locationSource.lastKnownLocation()
                .switchIfEmpty(Completable.defer(() -> waypointStore.updateWaypoint(request, null)).toMaybe())
                .flatMapCompletable(location -> waypointStore.updateWaypoint(request, location))))
            .andThen(Completable.defer(this::snoozeForMaxInterval));
    }

    /**
     * Fails when already checked in. Otherwise CHECK_IN passes, and CONTINUOUS passes only if the
     * first value of isMonitoringActive is true, read blocking inside the emitter. Any other
     * strategy fails.
     */
    private Completable checkInForStrategy(MonitoringStrategy strategy) {
        return waypointStore.isEnabled().flatMapCompletable(
            checkedIn -> Completable.defer(() -> {
                if (checkedIn) {
                    return Completable.error(new IllegalStateException("User is already checked in"));
                } else {
                    return Completable.create(emitter -> {
                        switch (strategy) {
                            case CHECK_IN:
                                emitter.onComplete();
                                break;
                            case CONTINUOUS:
                                if (configSource.isMonitoringActive().firstOrError().blockingGet()) {
                                    emitter.onComplete();
                                } else {
                                    emitter.onError(new IllegalStateException(
                                        "SDK is not in active state, must first resume before checking in"));
                                }
                                break;
                            default:
                                emitter.onError(new IllegalStateException(
                                    "SDK is not configured to monitor user, check-in not allowed"));
                                break;
                        }
                    });
                }
            })
        );
    }

    /**
     * A non-positive configured interval clears the stored time. Every error, including a failed
     * load, is dropped, so an already saved check-in still completes.
     */
    private Completable snoozeForMaxInterval() {
        return timelineSource.load()
            .map(BeaconConfig::getMaximumCheckedInActiveInterval)
            .flatMapCompletable(this::snoozeFor)
            .onErrorComplete(e -> true);
    }

    @Override
    public final Completable saveAfter(WaypointRequest checkout, long after) {
        // If deleteWaypoint fails, the same request and location go through sendWaypoint instead.
        // The stored time becomes now plus after, so after = 600000 adds ten minutes. Errors from
        // that last step are ignored.
        return ensureCheckedIn()
            .andThen(Completable.defer(() -> locationSource.lastKnownLocation()
                .switchIfEmpty(Completable.defer(() -> waypointStore.deleteWaypoint(checkout, null).onErrorResumeNext(
                    e -> Completable.defer(() -> sendWaypoint(checkout, null)))).toMaybe())
                .flatMapCompletable(location -> waypointStore.deleteWaypoint(checkout, location)
                    .onErrorResumeNext(e -> Completable.defer(() -> sendWaypoint(checkout, location)))
                )))
            .andThen(Completable.defer(() -> snoozeFor(after).onErrorComplete(e -> true)));
    }

    /**
     * The sync is enqueued only after createWaypoint completes, so a failed create schedules
     * nothing.
     */
    private Completable sendWaypoint(WaypointRequest checkout, Location location) {
        return waypointStore.createWaypoint(checkout, location)
            .andThen(Completable.fromAction(waypointUploader::enqueueCheckInStateSync));
    }

    // A non-positive duration clears the stored time.
    private Completable snoozeFor(long duration) {
        // Deferred so the clock is read at subscription time: with the clock at 12:00:00 and
        // duration 5000, the stored time is 12:00:05.
        return Completable.defer(() -> {
            SettingsStore.SettingsEditor editor;
            if (duration > 0) {
                Instant lastSync = clock.getInstant().plusMillis(duration);
                editor = checkInStore.edit().setLastSyncTime(lastSync);
            } else {
                editor = checkInStore.edit().setLastSyncTime(null);
            }
            return editor.commit();
        });
    }

    /**
     * Guard for saveAfter: completes when isEnabled reports a check-in and fails with
     * IllegalStateException otherwise.
     */
    private Completable ensureCheckedIn() {
        return waypointStore.isEnabled().flatMapCompletable(checkedIn ->
            Completable.create(emitter -> {
                if (checkedIn) {
                    emitter.onComplete();
                } else {
                    emitter.onError(new IllegalStateException("User is not checked in"));
                }
            }));
    }

    @Override
    public final Maybe<Waypoint> getWaypoint() {
        return waypointStore.getLastWaypoint();
    }

    @Override
    public final Flowable<Boolean> observeEnabled() {
        // Repeated equal values are dropped, so subscribers see only changes of the flag.
        return waypointStore.observeEnabled()
            .distinctUntilChanged();
    }

    // True while the user is not checked in and the stored time still lies in the future.
    @Override
    public final boolean isActive() {
        // Both reads block the calling thread. The comparison is strict, so a stored time equal to
        // the current instant gives false, as does a missing one.
        if (waypointStore.isEnabled().blockingGet()) {
            return false;
        } else {
            Instant lastSync = checkInStore.getLastSyncTime().blockingGet();
            return lastSync != null && lastSync.isAfter(clock.getInstant());
        }
    }
}
