package com.cyletec.data.source.location.gms;

import android.location.Location;

import com.cyletec.data.source.LocationStatusMonitor;
import com.cyletec.data.util.DateTimeUtil;
import com.cyletec.internal.Clock;
import com.cyletec.internal.GeoUtils;
import com.cyletec.internal.LocationProvider;
import com.cyletec.internal.MonitoringRepository;
import com.cyletec.internal.RecognitionAvailability;
import com.cyletec.internal.ScanMode;
import com.cyletec.model.api.data.MonitoringStrategy;
import com.cyletec.service.source.FusedLocationBroadcastReceiver;
import com.google.android.gms.location.LocationRequest;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.BehaviorSubject;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.time.Duration;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Google Android Play Services (GMS) powered location source.
 * All location requests are delegated to {@link #locationRequester}.
 * <p>
 * An {@link #getAvailability()} check is required before subscribing to {@link #observeValues()}.
 * The operation mode is configured with {@link #setActive(boolean)}, {@link #setManualHold(boolean)},
 * {@link #keepActiveFor(long)} and {@link #keepPendingFor(long)}.
 * <p>
 * <b>Scan Usage:</b>
 * <ul>
 * <li>{@link #setActive(boolean)}: flag for a constant, eternal location tracking</li>
 * <li>{@link #setManualHold(boolean)}: sets/releases indefinite tracking until unhold</li>
 * <li>{@link #keepActiveFor(long)}: allows setting intervals of active tracking, e.g. to sustain location
 * tracking during scheduled frames</li>
 * <li>{@link #keepPendingFor(long)}: allows setting intervals of tracking where location accuracy
 * is not good enough yet, and it needs to be kept in {@link ScanMode#BURSTING} instead
 * of returning to {@link ScanMode#PASSIVE}. This is to be used in time critical location checks required</li>
 * </ul>
 */
public final class FusedLocationSource implements LocationProvider {

    /**
     * all received locations pass through here before they are delivered to subscribers
     *
     * @see #createMergedLocationUpdates()
     * @see #storeLocation(Location)
     */
    private final PublishSubject<Location> locationSubject = PublishSubject.create();

    /**
     * active operating state flag, will indicate if eternal active location scanning is used or not.
     *
     * @see #setActive(boolean)
     */
    private final BehaviorSubject<Boolean> activeSubject = BehaviorSubject.createDefault(false);

    /**
     * an additional controller for the current "bursting" activity.
     *
     * @see #isBursting()
     */
    private final BehaviorSubject<Boolean> burstSubject = BehaviorSubject.createDefault(false);
    /**
     * OFF until observeValues connects (then PASSIVE) and again after it disconnects. Other modes
     * are published only after their location request has been attempted.
     */
    private final BehaviorSubject<ScanMode> modeSubject = BehaviorSubject.createDefault(ScanMode.OFF);

    /**
     * performs the actual location requests
     *
     * @see FusedLocationSource2
     */
    private final FusedLocationSource2 locationRequester;
    private final MonitoringRepository monitoringStrategy;
    private final Clock clock;
    private final LocationStatusMonitor permissionState;
    /**
     * Combined permission flag. It replays the latest value to new subscribers and disconnects
     * when the last one leaves.
     */
    private final Flowable<Boolean> permissionsGranted;

    /**
     * Created once and shared by every subscriber of observeValues.
     */
    private Flowable<Location> sharedLocations;

    /**
     * @see #lastKnownLocation()
     */
    private Location lastLocation;

    /**
     * @see #requestSingleLocation()
     */
    private Maybe<Location> inFlightLocation;

    /**
     * @see #keepActiveFor(long)
     */
    private long activeUntil;
    /**
     * @see #keepPendingFor(long)
     */
    private long pendingUntil;

    /**
     * @see #setManualHold(boolean)
     */
    private boolean manualHold;

    public FusedLocationSource(final FusedLocationSource2 locationRequester,
                               final MonitoringRepository monitoringStrategy,
                               final Clock clock,
                               final LocationStatusMonitor permissionState) {
        this.locationRequester = locationRequester;
        this.monitoringStrategy = monitoringStrategy;
        this.clock = clock;
        this.permissionState = permissionState;

        // Needs providers enabled and coarse location granted. Fine location alone does not make
        // this true, although getAvailability accepts either permission.
        permissionsGranted = Flowable.combineLatest(permissionState.observeProvidersEnabled(),
                        permissionState.observeCoarseLocationGranted(),
                        (enabled, coarseLocation) -> enabled && coarseLocation)
                .distinctUntilChanged()
                .replay(1)
                .refCount(1);
    }

    @Override
    public final String getName() {
        return "a";
    }

    @Override
    public final RecognitionAvailability getAvailability() {
        // Order matters: permission is checked first, then play services, then providers. Either
        // fine or coarse permission passes the first check.
        if (!permissionState.isFineLocationGranted() && !permissionState.isCoarseLocationGranted()) {
            return RecognitionAvailability.MISSING_PERMISSION;
        } else if (permissionState.isGmsAvailable()) {
            if (permissionState.isProvidersEnabled()) {
                return RecognitionAvailability.NONE;
            } else {
                return RecognitionAvailability.DISABLED;
            }
        } else {
            return RecognitionAvailability.NOT_AVAILABLE;
        }
    }

    @Override
    public final boolean isActive() {
        // getValue can be null once the subject has terminated, hence the false fallback.
        return Objects.requireNonNullElse(activeSubject.getValue(), false);
    }

    @Override
    public final Flowable<Boolean> observeEnabled() {
        return permissionsGranted;
    }

    @Override
    public final void setActive(final boolean active) {
        activeSubject.onNext(active);
    }

    @Override
    public final boolean isBursting() {
        return Objects.requireNonNullElse(burstSubject.getValue(), false);
    }

    @Override
    public final void setManualHold(final boolean indefinite) {
        // Shares the monitor with keepActiveFor, keepPendingFor and handleLocation, so the hold
        // flag and both deadlines change together.
        synchronized (this) {
            if (indefinite) {
                manualHold = true;
                setBursting(true);
            } else {
                manualHold = false;
                // Releasing the hold while an active or pending deadline is still set keeps
                // bursting. handleLocation or resetPending ends it on a later fix.
                if (activeUntil > 0 || pendingUntil > 0) {
                    DateTimeUtil.toIsoString(Math.max(activeUntil, pendingUntil));
                } else {
                    setBursting(false);
                }
            }
        }
    }

    @Override
    public final void keepActiveFor(final long durationMillis) {
        if (durationMillis < 0) {
            throw new IllegalArgumentException("Duration cannot be negative");
        }
        synchronized (this) {
            // Capped at one hour: a 2 h request sets the deadline to now + 3,600,000 ms.
            final long displacement = Duration.ofHours(1).toMillis();
            final long millis = Math.min(durationMillis, displacement);
            // Deadline in clock.getEpochMillis(), the same time base handleLocation compares it
            // against.
            final long activeUntil = clock.getEpochMillis() + millis;
            // Only ever extends the deadline. A shorter call after a longer one keeps the later
            // deadline.
            if (this.activeUntil < activeUntil) {
                this.activeUntil = activeUntil;
            }

            // Bursting starts even for 0 ms. The deadline is then "now", and the next location
            // ends it.
            setBursting(true);
        }
    }

    @Override
    public final void keepPendingFor(final long durationMillis) {
        if (durationMillis < 0) {
            throw new IllegalArgumentException("Duration cannot be negative");
        }
        synchronized (this) {
            final long displacement = Duration.ofHours(1).toMillis();
            final long millis = Math.min(durationMillis, displacement);
            // Same one-hour cap and extend-only rule as keepActiveFor.
            final long pendingUntil = clock.getEpochMillis() + millis;
            if (this.pendingUntil < pendingUntil) {
                this.pendingUntil = pendingUntil;
            }

            setBursting(true);
        }
    }

    @Override
    public final Observable<ScanMode> observeModes() {
        return modeSubject.distinctUntilChanged().hide();
    }

    @Override
    public final Flowable<Location> observeValues() {
        synchronized (this) {
            // share() runs the create block again whenever a subscriber arrives after all previous
            // ones have left. Each connection therefore re-checks availability and starts in
            // PASSIVE.
            if (sharedLocations == null) {
                //noinspection Convert2MethodRef,CodeBlock2Expr
                sharedLocations = Flowable.<Location>create(emitter -> {
                    final RecognitionAvailability preparedAvailability = getAvailability();
                    // A connection without permission, play services or providers errors here
                    // instead of requesting updates.
                    if (RecognitionAvailability.NONE != preparedAvailability) {
                        emitter.onError(new IllegalStateException("Must check availability before subscription. " +
                                "Prerequisite = " + preparedAvailability));
                    } else {
                        // default mode at start is passive
                        modeSubject.onNext(ScanMode.PASSIVE);

                        final CompositeDisposable req = new CompositeDisposable();

                        // concatMapCompletable applies one mode at a time, so a new location
                        // request is never issued before the previous one finishes. A failure ends
                        // the location stream.
                        req.add(observeOperationMode().subscribeOn(Schedulers.io())
                                .distinctUntilChanged()
                                .concatMapCompletable(this::applyOperationMode).subscribe(() -> {
                                }, emitter::onError));

                        // Update errors are pushed into locationSubject, which forwards them to
                        // subscribers through the chain below.
                        req.add(createMergedLocationUpdates()
                                .flatMapCompletable(this::storeLocation)
                                .subscribe(() -> {
                                }, locationSubject::onError));

                        // deliver only the newest location, each fix time once
                        req.add(locationSubject.hide()
                                .scan((itLoc, nextLoc) -> nextLoc.getTime() > itLoc.getTime() ? nextLoc : itLoc)
                                .distinctUntilChanged(Location::getTime)
                                .subscribe(emitter::onNext, emitter::onError));

                        // Inner subscriptions are disposed first so no queued mode change
                        // re-requests updates. Then updates stop, the mode becomes OFF and all
                        // hold/deadline state and the cached fix are reset for the next
                        // connection.
                        emitter.setDisposable(Disposable.fromAction(() -> {
                            req.dispose();

                            locationRequester.stopUpdates();
                            modeSubject.onNext(ScanMode.OFF);

                            // always reset when unsubscribed
                            synchronized (this) {
                                pendingUntil = 0;
                                activeUntil = 0;
                                activeSubject.onNext(false);
                                burstSubject.onNext(false);
                                manualHold = false;

                                lastLocation = null;
                            }
                        }));
                    }
                }, BackpressureStrategy.LATEST).share();
            }

            return sharedLocations;
        }
    }

    @Override
    public final Maybe<Location> requestSingleLocation() {
        synchronized (this) {
            if (inFlightLocation == null) {

                // Concurrent callers share one in-flight request. In PASSIVE or OFF a fresh fix is
                // requested only with background location permission; otherwise the result is
                // empty.
                inFlightLocation = modeSubject.firstElement()
                        .filter(see -> ScanMode.ACTIVE == see
                                || ScanMode.BURSTING == see
                                || permissionState.isBackgroundLocationGranted()
                        )
                        .switchIfEmpty(Completable.fromAction(() -> {

                        }).toMaybe())
                        .flatMap(see -> Maybe.defer(locationRequester::getCurrentLocation)
                                .flatMap(location -> storeLocation(location).andThen(Maybe.just(location))))
                        .toObservable()
                        .share()
                        .firstElement()
                        .doOnTerminate(() -> {
                            synchronized (this) {
                                // Cleared on any termination, so the next call starts a new
                                // request.
                                inFlightLocation = null;
                            }
                        });
            }
            return inFlightLocation;
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see #observeModes()
     */
    @Override
    public final Maybe<Location> getCurrentOrFreshLocation() {
        // In OFF the cache is skipped and a single fix is requested. Otherwise a cached fix of at
        // most 20 minutes is used, and an empty cache also falls back to requestSingleLocation.
        return modeSubject.firstElement().flatMap(mode -> {
            if (ScanMode.OFF == mode) {
                return Maybe.empty();
            } else {
                return Maybe.defer(this::lastKnownLocation);
            }
        }).switchIfEmpty(Maybe.defer(this::requestSingleLocation));
    }

    /**
     * Null is ignored. This path does not go through storeLocation, so it neither updates
     * lastLocation nor ends deadlines.
     */
    final void publishLocation(final Location location) {
        if (location != null) {
            locationSubject.onNext(location);
        }
    }

    /**
     * merges the requested location updates with the last known location,
     * which is fetched whenever the broadcast receiver reports location availability.
     */
    private Flowable<Location> createMergedLocationUpdates() {
        //noinspection unchecked
        return Flowable.mergeArray(
                locationRequester.getLocations(),
                FusedLocationBroadcastReceiver.observeAvailability().observeOn(Schedulers.io())
                        .subscribeOn(Schedulers.io())
                        .distinctUntilChanged()
                        .flatMapMaybe(see -> {
                            // distinctUntilChanged above means only a change to "available"
                            // fetches the last location. Repeated availability broadcasts do not.
                            if (see) {
                                return locationRequester.getLastLocation();
                            } else {
                                return Maybe.empty();
                            }
                        })
                        .toFlowable(BackpressureStrategy.LATEST)
        );
    }

    /**
     * ends expired active and pending periods; a pending period also ends
     * once a location with an accuracy of 20 meters or better arrives
     */
    private void handleLocation(final Location location) {
        final long now = clock.getEpochMillis();
        // when the active period has expired, stop bursting unless still held or pending
        if (activeUntil > 0 && activeUntil <= now) {
            // Callers from storeLocation already hold this monitor. Java monitors are reentrant,
            // so this does not block.
            synchronized (this) {
                activeUntil = 0;
                if (!manualHold && pendingUntil <= 0) {
                    setBursting(false);
                }
            }
        }

        // Pending ends once expired or on a fix with accuracy of 20 m or better, e.g. a 15 m fix.
        // Android reports 0.0 for a location without accuracy, which also ends it.
        if (pendingUntil > 0 && (pendingUntil < now || 20.0F >= location.getAccuracy())) {
            resetPending();
        }
    }

    /**
     * channels the internal state changes to the tracking mode
     */
    private void setBursting(final boolean bursting) {
        burstSubject.onNext(bursting);
    }

    /**
     * ends the pending period; bursting stops unless it is held manually or kept active.
     */
    private void resetPending() {
        synchronized (this) {
            pendingUntil = 0;
            // Bursting continues while a manual hold or an unexpired active deadline remains.
            if (!manualHold && (activeUntil <= 0)) {
                setBursting(false);
            }
        }
    }

    /**
     * emits the current mode first, then the mode derived from the active and bursting flags.
     *
     * @see #observeValues()
     */
    private Flowable<ScanMode> observeOperationMode() {
        // The current mode (PASSIVE right after connect) goes first. The downstream
        // distinctUntilChanged then drops the first derived mode when it equals the current one,
        // so that mode is requested only once.
        return Flowable.concatArray(
                modeSubject.firstElement().toFlowable(),
                Flowable.combineLatest(
                        activeSubject.toFlowable(BackpressureStrategy.LATEST),
                        burstSubject.toFlowable(BackpressureStrategy.LATEST),
                        (isActive, isBursting) -> {
                            // Bursting outranks active: active plus bursting requests the 5 s
                            // interval.
                            if (isBursting) {
                                return ScanMode.BURSTING;
                            } else if (isActive) {
                                return ScanMode.ACTIVE;
                            } else {
                                return ScanMode.PASSIVE;
                            }
                        }
                )
                        .distinctUntilChanged()
        );
    }

    /**
     * apply the next operation mode, means perform a trigger call to the location API
     * and configure it specific to the chosen operation mode in order to get the desired
     * tracking behaviour.
     */
    private Completable applyOperationMode(final ScanMode next) {
        // OFF yields an empty Maybe, so no request is made and modeSubject is not updated. A
        // failed requestUpdates is swallowed, and the mode is still published.
        return monitoringStrategy.getMonitoringStrategy().flatMapMaybe(preferred -> Maybe.<LocationRequest>create((emitter) -> {
            final LocationRequest locationRequest = LocationRequest.create();

            switch (next) {
                case OFF: {
                    emitter.onComplete();
                    return;
                }
                case PASSIVE: {
                    // No-power priority only receives fixes requested elsewhere, delivered in
                    // batches of up to 15 minutes.
                    locationRequest.setPriority(LocationRequest.PRIORITY_NO_POWER)
                            .setMaxWaitTime(TimeUnit.MINUTES.toMillis(15));
                    break;
                }
                case ACTIVE: {
                    // Active interval is 2 minutes, or 20 s under the CHECK_IN strategy; the
                    // fastest interval is 1 s in both cases.
                    final long connectionTimeout = MonitoringStrategy.CHECK_IN != preferred
                            ? TimeUnit.MINUTES.toMillis(2)
                            : TimeUnit.SECONDS.toMillis(20);

                    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                            .setFastestInterval(TimeUnit.SECONDS.toMillis(1))
                            .setInterval(connectionTimeout);
                    break;
                }
                case BURSTING: {
                    // Bursting requests high accuracy every 5 s, accepting fixes as often as 1 s.
                    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                            .setFastestInterval(TimeUnit.SECONDS.toMillis(1))
                            .setInterval(TimeUnit.SECONDS.toMillis(5));
                    break;
                }
                default:
                    emitter.onError(new IllegalStateException("Unknown operation mode " + next));
                    return;
            }

            emitter.onSuccess(locationRequest);
        })).flatMapCompletable(request -> locationRequester.requestUpdates(request)
                .onErrorComplete(e -> true)
                .doOnComplete(() -> {
                })
                .andThen(Completable.fromAction(() -> modeSubject.onNext(next))));
    }

    /**
     * handles an incoming location update, keeps it as last location when its accuracy
     * is better than 400 meters and publishes it to the subscribers.
     * Used by {@link #requestSingleLocation()} and the regular subscription.
     */
    private Completable storeLocation(final Location location) {
        //noinspection CodeBlock2Expr
        return Completable.fromAction(() -> {
            // Deadlines are checked on every fix, including inaccurate ones, so expiry still
            // happens when accuracy is poor.
            synchronized (this) {
                handleLocation(location);

                // Only fixes under 400 m are cached, e.g. 350 m is kept and 400 m is not. Every
                // fix is still published below.
                if (400.0F > location.getAccuracy()) {
                    lastLocation = location;
                } else {
                    location.getAccuracy();
                }
            }
        }).andThen(Completable.fromAction(() -> locationSubject.onNext(location)));
    }

    /**
     * emits the internally stored last location if it is at most 20 minutes old,
     * otherwise completes empty.
     */
    private Maybe<Location> lastKnownLocation() {
        return Maybe.create((emitter) -> {
            Location result = null;
            synchronized (this) {
                if (lastLocation != null) {
                    // Fixes older than 20 minutes are not returned, whatever their accuracy.
                    final long fixAge = GeoUtils.fixAgeMillis(lastLocation);
                    // must be relatively new, no old coordinates, even when they are better
                    if (fixAge <= TimeUnit.MINUTES.toMillis(20)) {
                        lastLocation.getAccuracy();
                        result = lastLocation;
                    }
                }
            }

            // Emitted outside the lock so downstream work does not run while holding the monitor.
            if (result == null) {
                emitter.onComplete();
            } else {
                emitter.onSuccess(result);
            }
        });
    }

}
