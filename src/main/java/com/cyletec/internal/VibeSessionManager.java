/*
 * Coordinates the monitoring state of a session. configure applies an SDK configuration: it
 * persists the API key and monitoring strategy, updates the flags in VibeStateStore, and then
 * starts long-running subscriptions that react to login changes, to the user activity enabled
 * flag, and to device and permission signals. setMonitoringEnabled switches monitoring on or off
 * by writing the opted-out and preference flags and then republishing the stored flag. A latch
 * released when configure completes gates refreshVibeState and the wait helpers. refreshVibeState
 * and isCheckedInNow derive errors, warnings and check-in status from these stored values.
 */
package com.cyletec.internal;

import androidx.annotation.NonNull;

import com.cyletec.data.source.LocationStatusMonitor;
import com.cyletec.data.source.device.NetworkSource;
import com.cyletec.data.source.device.PowerSource;
import com.cyletec.model.api.VibeStateError;
import com.cyletec.model.api.VibeStateWarning;
import com.cyletec.model.api.data.MonitoringStrategy;
import com.cyletec.model.api.data.VibeSdkConfigResult;
import com.cyletec.service.VibeService;
import com.cyletec.service.source.ActivityForegroundTracker;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.time.Duration;
import java.time.Instant;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class VibeSessionManager {

    @NonNull
    private final VibeStateStore stateStore;

    @NonNull
    private final AccountConfig preferences;

    @NonNull
    private final AccountService authService;

    @NonNull
    private final UserActivityStream userActivity;

    @NonNull
    private final SensingProcessor locationState;

    @NonNull
    private final NetworkSource connectivity;

    @NonNull
    private final LocationStatusMonitor permissions;

    @NonNull
    private final Clock clock;

    @NonNull
    private final PowerSource deviceSource;

    @NonNull
    private final SensorStateSource sensorState;

    @NonNull
    private final KeyValueStore motionState;

    @NonNull
    private final SettingsStore configRepository;

    /**
     * Collects the subscriptions started at the end of configure, four for each completed call.
     */
    @NonNull
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Latest result of the connectivity, permission, battery, sensor and notification-flag
     * combination built in configure. It starts as false, so the pause stream can emit before that
     * combination produces its first value.
     */
    @NonNull
    private final BehaviorSubject<Boolean> enabledSubject = BehaviorSubject.createDefault(false);

    /**
     * Released once when configure completes; isInitialized, awaitInitialized and refreshVibeState
     * read it.
     */
    @NonNull
    private final CountDownLatch initLatch = new CountDownLatch(1);

    /**
     * Only stores the collaborators; no subscription starts until the result of configure is
     * subscribed.
     */
    public VibeSessionManager(@NonNull final VibeStateStore stateStore,
                              @NonNull final AccountConfig preferences,
                              @NonNull final AccountService authService,
                              @NonNull final UserActivityStream userActivity,
                              @NonNull final SensingProcessor locationState,
                              @NonNull final NetworkSource connectivity,
                              @NonNull final LocationStatusMonitor permissions,
                              @NonNull final Clock clock,
                              @NonNull final PowerSource deviceSource,
                              @NonNull final SensorStateSource sensorState,
                              @NonNull final KeyValueStore motionState,
                              @NonNull final SettingsStore configRepository) {
        this.stateStore = stateStore;
        this.preferences = preferences;
        this.authService = authService;
        this.userActivity = userActivity;
        this.locationState = locationState;
        this.connectivity = connectivity;
        this.permissions = permissions;
        this.clock = clock;
        this.deviceSource = deviceSource;
        this.sensorState = sensorState;
        this.motionState = motionState;
        this.configRepository = configRepository;
    }

    /**
     * For a verified user with the CHECK_IN strategy, turns monitoring off (without forcing) once
     * the stored last sync time is not later than now. In every other case, including when no sync
     * time is stored, it completes without a change.
     */
    private Completable syncCheckIn() {
        return authService.isVerified()
                .flatMapCompletable(isVerified -> configRepository.getMonitoringStrategy()
                        .flatMapCompletable(strategy -> Completable.defer(() -> {
                            if (Boolean.TRUE.equals(isVerified) && MonitoringStrategy.CHECK_IN == strategy) {
                                return configRepository.getLastSyncTime()
                                        .flatMapCompletable(this::disableIfPast);
                            } else {
                                return Completable.complete();
                            }
                        })));
    }

    /**
     * A sync time equal to the clock's current instant counts as past, because only a strictly
     * later time keeps monitoring on.
     */
    private Completable disableIfPast(@NonNull final Instant instant) {
        if (instant.isAfter(clock.getInstant())) {
            return Completable.complete();
        } else {
            return setMonitoringEnabled(false, false);
        }
    }

    /**
     * Writes enabledNew to the opted-out flag and to the preference monitoring and context
     * processing flags. The writes are skipped when forceUpdate is false and the stored flag
     * already equals enabledNew, and failures of the writes are swallowed. Afterwards it rereads
     * the stored flag and, if that flag matches enabledNew, publishes it with
     * stateStore.setMonitoringActive, so calls that change nothing still refresh the state store.
     */
    private Completable setMonitoringEnabled(final boolean enabledNew, final boolean forceUpdate) {
        return configRepository.isOptedOut()
                .flatMapMaybe(enabledOld -> Maybe.create(em -> {
                    // Example: stored false, enabledNew false and forceUpdate false give an empty
                    // Maybe, so nothing is written, but the reread below still publishes false.
                    if (!forceUpdate && enabledOld == enabledNew) {
                        // No change, ignore
                        em.onComplete();
                    } else {
                        em.onSuccess(true);
                    }
                }))
                .flatMapCompletable(delete -> configRepository.edit()
                        .setOptedOut(enabledNew)
                        .commit()
                        .andThen(preferences.edit().setMonitoringEnabled(enabledNew)
                                .setContextProcessingEnabled(enabledNew)
                                .commit()
                                .onErrorComplete(error -> true))
                        .onErrorComplete(error -> true))
                .andThen(Single.just(enabledNew && forceUpdate)
                        .flatMapObservable(force -> force ?
                                Observable.timer(5000, TimeUnit.MILLISECONDS) :
                                Observable.just((long) 0))
                        .flatMapCompletable(tick -> configRepository.isOptedOut()
                                .flatMapCompletable(value -> Completable.fromAction(() -> {
                                    // Only a forced enable waits 5000 ms before this reread; every
                                    // other call rereads at once. If a write was skipped or failed
                                    // and the stored value differs from enabledNew, nothing is
                                    // published.
                                    if (enabledNew == value) {
                                        stateStore.setMonitoringActive(enabledNew);
                                    }
                                }))));
    }

    /**
     * For a verified user with CHECK_IN, turns monitoring on while the last sync time lies after
     * now and off otherwise, and treats a missing sync time as on. Example: a sync time of 10:05
     * at 10:00 gives true, so setMonitoringActive(true) runs; a sync time of 09:55 gives false.
     */
    private Completable updateCheckInStatus() {
        return authService.isVerified()
                .flatMapCompletable(isVerified -> configRepository.getMonitoringStrategy().flatMapCompletable(strategy -> {
                    if (Boolean.TRUE.equals(isVerified) && MonitoringStrategy.CHECK_IN == strategy) {
                        return configRepository.getLastSyncTime()
                                .map(time -> time.isAfter(clock.getInstant()))
                                .switchIfEmpty(Completable.fromAction(() -> {
                                }).andThen(Single.just(true)))
                                .flatMapCompletable(this::setMonitoringActive);
                    }
                    // Unverified users and the other strategies are left unchanged.
                    return Completable.complete();
                }));
    }

    /**
     * Handles a change of the user activity enabled flag. Under CHECK_IN, enabling re-evaluates
     * the check-in window and disabling turns monitoring off once that window has passed; the
     * other strategies skip this step. stateStore.setEnabled runs only after the strategy step
     * completes, so an error in that step leaves the stored enabled flag as it was.
     */
    private Completable applyTrackingState(final boolean enabled) {
        return configRepository.getMonitoringStrategy().flatMapCompletable(strategy -> {
                    if (MonitoringStrategy.CHECK_IN == strategy) {
                        if (enabled) {
                            return updateCheckInStatus();
                        } else {
                            return syncCheckIn();
                        }
                    }
                    return Completable.complete();
                })
                .andThen(Completable.fromAction(() -> stateStore.setEnabled(enabled)));
    }

    /**
     * Applies a login state change when the result is subscribed. On login, the registered flag is
     * set before monitoring starts for the current strategy: context processing for NO_MONITORING,
     * a forced enable for CONTINUOUS, and nothing otherwise. On logout, monitoring is
     * force-disabled before the registered flag is cleared.
     */
    private Completable switchMonitoringMode(final boolean registered) {
        return Completable.defer(() -> {
            Completable setup;
            Completable teardown;
            if (registered) {
                setup = Completable.fromAction(() -> stateStore.setRegistered(true));
                teardown = configRepository.getMonitoringStrategy()
                        .flatMapCompletable(strategy -> {
                            if (MonitoringStrategy.NO_MONITORING == strategy) {
                                return preferences.edit()
                                        .setContextProcessingEnabled(true)
                                        .commit();
                            } else if (MonitoringStrategy.CONTINUOUS == strategy) {
                                return setMonitoringEnabled(true, true);
                            } else {
                                return Completable.complete();
                            }
                        });
            } else {
                setup = setMonitoringEnabled(false, true);
                teardown = Completable.fromAction(() -> stateStore.setRegistered(false));
            }
            return setup.andThen(teardown);
        });
    }

    /**
     * Applies config in order: the API key, then the strategy, then one commit of the shared
     * editor, then the background subscriptions, and finally the release of initLatch. The latch
     * is released only if every step completes, so an error leaves it closed. The editor comes
     * from configRepository.edit() when configure is called, not when the result is subscribed,
     * because Single.just takes an already computed value; its API key and strategy changes are
     * persisted only by the final edit.commit.
     */
    public final Completable configure(@NonNull final VibeSdkConfigResult config) {
        return Single.just(configRepository.edit())
                .flatMapCompletable(edit -> configRepository.getApiKey()
                        .flatMapCompletable(oldApiKey -> {
                            // A key that differs from the stored one logs the user out first.
                            // Example: a stored key compared with a null new key is unequal, so
                            // logout runs.
                            if (oldApiKey.equals(config.getApiKey())) {
                                return Completable.complete();
                            } else {
                                return authService.logout();
                            }
                        })
                        .andThen(Completable.fromAction(() -> {
                            // The missing-key error follows the new config, while the key itself
                            // is only buffered in the editor here.
                            if (config.getApiKey() == null) {
                                stateStore.addError(VibeStateError.MISSING_API_KEY);
                            } else {
                                stateStore.removeError(VibeStateError.MISSING_API_KEY);
                            }
                            edit.setApiKey(config.getApiKey());
                        }))
                        .andThen(configRepository.getMonitoringStrategy().flatMapCompletable(oldStrategy -> Maybe.fromCallable(config::getMonitoringStrategy)
                                .switchIfEmpty(Single.just(MonitoringStrategy.NO_MONITORING))
                                .flatMapCompletable(newStrategy -> authService.isVerified().flatMapCompletable(isVerified -> {
                                    // The registered flag and the strategy reach the state store
                                    // before the preference save and before any monitoring change
                                    // below.
                                    return Completable.fromAction(() -> {
                                                stateStore.setRegistered(isVerified);
                                                stateStore.setMonitoringStrategy(newStrategy);
                                            }).andThen(Completable.defer(() -> preferences.edit().setMonitoringStrategy(newStrategy).save()))
                                            .andThen(Completable.defer(() -> {
                                                // Compares the raw config strategy, not the
                                                // defaulted one. A null config strategy with a
                                                // stored NO_MONITORING therefore counts as a change
                                                // and takes the branch below with NO_MONITORING.
                                                if (config.getMonitoringStrategy() == oldStrategy) {
                                                    // No change, trigger updates on boolean streams
                                                    return configRepository.isOptedOut()
                                                            .flatMapCompletable(enabled -> Completable.fromAction(() ->
                                                                    stateStore.setMonitoringActive(enabled)));
                                                } else {
                                                    // The last sync time is cleared through its own
                                                    // editor and committed at once, before monitoring is
                                                    // switched for the new strategy.
                                                    return Completable.fromAction(() -> edit.setMonitoringStrategy(newStrategy))
                                                            .andThen(configRepository.edit().setLastSyncTime(null).commit())
                                                            .andThen(Completable.defer(() -> {
                                                                if (MonitoringStrategy.NO_MONITORING == newStrategy) {
                                                                    // NO_MONITORING force-disables monitoring, then sets
                                                                    // context processing to the verified state and
                                                                    // ignores a failure of that write.
                                                                    return setMonitoringEnabled(false, true)
                                                                            .andThen(preferences.edit().setContextProcessingEnabled(isVerified)
                                                                                    .commit().onErrorComplete(error -> true));
                                                                } else if (MonitoringStrategy.CONTINUOUS == newStrategy) {
                                                                    // CONTINUOUS force-sets monitoring to the verified
                                                                    // state, so an unverified user ends with monitoring
                                                                    // off.
                                                                    return setMonitoringEnabled(isVerified, true);
                                                                } else {
                                                                    // Any other strategy takes the current user activity
                                                                    // enabled flag as the target; firstOrError fails if
                                                                    // that stream ends without a value.
                                                                    return userActivity.observeEnabled()
                                                                            .firstOrError()
                                                                            .flatMapCompletable(enabled ->
                                                                                    setMonitoringEnabled(enabled, true));
                                                                }
                                                            }));
                                                }
                                            }));
                                })))
                        .andThen(edit.commit())))
                .andThen(Completable.fromAction(() -> {
                    // An error in any of these long-lived subscriptions ends that subscription;
                    // the error handlers only absorb it.
                    disposables.add(authService.observeLoginState()
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            // One change at a time, so a logout still in progress cannot clear
                            // the registered flag of the login that follows it.
                            .concatMapCompletable(this::switchMonitoringMode)
                            .subscribe(() -> {
                                        // Successful login state change handled.
                                    },
                                    error -> {
                                        // Errors toggling the monitor state are ignored
                                    }));
                    // Each enabled-flag change is applied in order, one at a time.
                    disposables.add(userActivity.observeEnabled()
                            .observeOn(Schedulers.io())
                            .concatMapCompletable(this::applyTrackingState)
                            .subscribe(() -> {
                                        // Successful activity state change handled.
                                    },
                                    error -> {
                                        // Errors toggling the monitor state are ignored
                                    }));
                    // The session is paused only when monitoring is active, the app is not in the
                    // foreground, and the scan mode is ACTIVE or BURSTING, or is PASSIVE while
                    // enabledSubject is false. Example: active, background, PASSIVE and
                    // enabledSubject true give false. combineLatest waits for a first value from
                    // every source, and enabledSubject supplies false at once. debounce keeps only
                    // values that stay stable for 50 ms, and distinctUntilChanged passes only
                    // changes to setPaused.
                    disposables.add(Flowable.combineLatest(
                                    stateStore.isMonitoringActive(),
                                    ActivityForegroundTracker.observeForeground(),
                                    locationState.observeDeviceStates(),
                                    enabledSubject
                                            .toFlowable(BackpressureStrategy.LATEST),
                                    (active, foreground, deviceState, enabled) -> active && !foreground &&
                                            ((ScanMode.ACTIVE == deviceState) || (ScanMode.BURSTING == deviceState) ||
                                                    ((ScanMode.PASSIVE == deviceState) && !enabled)))
                            .observeOn(Schedulers.io())
                            .debounce(50, TimeUnit.MILLISECONDS)
                            .distinctUntilChanged()
                            .subscribe(stateStore::setPaused,
                                    error -> {
                                        // Errors toggling the pause state are ignored
                                    }));
                    // Feeds enabledSubject. The value is true when connectivity is off, or when
                    // the hide-notification-while-passive flag is set and at least one of battery
                    // optimisation exemption, sensor state or background location permission
                    // holds. A battery source error is replaced by false, which ends that source.
                    // Example: connectivity on, flag set and only background location granted give
                    // true; with the flag cleared the result is false.
                    disposables.add(Flowable.combineLatest(
                                    connectivity.observeEnabled(),
                                    permissions.observeBackgroundLocationGranted(),
                                    deviceSource.observeValues()
                                            .map(PowerSource.PowerState::isIgnoringBatteryOptimizations)
                                            .onErrorReturnItem(false),
                                    sensorState.observeEnabled(),
                                    motionState.observe()
                                            .map(BeaconConfig::isHideForegroundNotificationWhilePassive)
                                            .distinctUntilChanged(),
                                    (connEnabled, llEnabled, idoEnabled, sensorEnabled, motionEnabled) ->
                                            !connEnabled || (motionEnabled && (idoEnabled || sensorEnabled || llEnabled)))
                            .subscribeOn(Schedulers.io())
                            .debounce(100, TimeUnit.MILLISECONDS)
                            .subscribe(enabledSubject::onNext,
                                    err -> {
                                        // ignore
                                    }));
                }))

                .doOnComplete(initLatch::countDown);
    }

    /**
     * A non-forced change: the write is skipped when the stored flag already matches, but the
     * stored flag is still republished to the state store.
     */
    public final Completable setMonitoringActive(boolean enable) {
        return setMonitoringEnabled(enable, false);
    }

    /*
     * Waits up to one unit of the given time unit for the initialization to finish.
     */
    public final Completable awaitInitialized(final @NonNull TimeUnit timeUnit) {
        // Blocks the subscribing thread while waiting. A timeout is reported as a new
        // InterruptedException, the same type as a real interrupt, and no error is emitted once
        // the subscriber has disposed.
        return Completable.create(em -> {
            try {
                if (initLatch.await(1, timeUnit)) {
                    em.onComplete();
                } else if (!em.isDisposed()) {
                    em.onError(new InterruptedException());
                }
            } catch (final InterruptedException e) {
                if (!em.isDisposed()) {
                    em.onError(e);
                }
            }
        });
    }

    public final boolean isInitialized() {
        // The latch starts at 1 and only counts down, so this becomes true once and then stays
        // true.
        return initLatch.getCount() <= 0;
    }

    /**
     * Uses blockingGet, so the calling thread waits for the login, strategy and motion-state
     * reads.
     */
    public final void refreshVibeState(@NonNull final VibeService ctx) {
        // Before configure completes, only the INITIALIZING error is set.
        if (!isInitialized()) {
            stateStore.addError(VibeStateError.INITIALIZING);
            return;
        }
        stateStore.removeError(VibeStateError.INITIALIZING);

        final boolean isVerified = authService.isVerified()
                .blockingGet();
        stateStore.setRegistered(isVerified);
        final MonitoringStrategy strategy = stateStore.getMonitoringStrategy().blockingGet();
        // Returning here leaves any permission errors and warnings from earlier calls untouched.
        if (MonitoringStrategy.NO_MONITORING == strategy) {
            // No Vibe no services
            return;
        }

        // Permission checks run only for verified users; for other users the existing permission
        // errors and warnings stay as they are.
        if (isVerified) {
            permissions.refresh(ctx);
            if (permissions.isFineLocationGranted()) {
                stateStore.removeError(VibeStateError.LOCATION_PERMISSION_MISSING);
                stateStore.removeWarning(VibeStateWarning.NOT_AUTHORIZED_FOR_PRECISE_LOCATIONS);
                // LOCATION_DISABLED is updated only in this fine-location branch; the coarse and
                // no-permission branches leave its last value.
                if (GeoUtils.isLocationProviderEnabled(ctx)) {
                    stateStore.removeError(VibeStateError.LOCATION_DISABLED);
                } else {
                    stateStore.addError(VibeStateError.LOCATION_DISABLED);
                }
            } else if (permissions.isCoarseLocationGranted()) {
                stateStore.removeError(VibeStateError.LOCATION_PERMISSION_MISSING);
                stateStore.addWarning(VibeStateWarning.NOT_AUTHORIZED_FOR_PRECISE_LOCATIONS);
            } else {
                stateStore.addError(VibeStateError.LOCATION_PERMISSION_MISSING);
            }

            // The background-location warning applies only under CONTINUOUS when the
            // hide-notification-while-passive flag is set and background location is not granted;
            // in every other case it is cleared.
            if ((MonitoringStrategy.CONTINUOUS == strategy) &&
                    motionState.load().blockingGet().isHideForegroundNotificationWhilePassive() &&
                    !permissions.isBackgroundLocationGranted()) {
                stateStore.addWarning(VibeStateWarning.LOCATION_PERMISSION_WHILST_USING_APP);
            } else {
                stateStore.removeWarning(VibeStateWarning.LOCATION_PERMISSION_WHILST_USING_APP);
            }

            if (permissions.isActivityRecognitionGranted()) {
                stateStore.removeError(VibeStateError.ACTIVITY_RECOGNITION_PERMISSION_MISSING);
            } else {
                stateStore.addError(VibeStateError.ACTIVITY_RECOGNITION_PERMISSION_MISSING);
            }
        }
    }

    /**
     * Reads the current monitoring-active flag once. When it is inactive the answer is false; when
     * it is active with no stored sync time the answer is true; otherwise isCheckInDue decides and
     * may turn monitoring off.
     */
    public final Single<Boolean> isCheckedInNow() {
        return stateStore.isMonitoringActive()
                .firstOrError()
                .flatMap(enabled -> {
                    if (enabled) {
                        return configRepository.getLastSyncTime()
                                .flatMapSingle(this::isCheckInDue)
                                .switchIfEmpty(Completable.fromAction(() -> {
                                }).andThen(Single.just(true)));
                    } else {
                        return Single.just(false);
                    }
                });
    }

    /**
     * Treats the check-in as over once now plus 59 seconds is after the last sync time; it then
     * disables monitoring (non-forced) and answers false. Example: at 10:00:00 a sync time of
     * 10:00:30 gives 10:00:59, which is after 10:00:30, so the answer is false; a sync time of
     * 10:01:30 gives true.
     */
    private Single<Boolean> isCheckInDue(@NonNull final Instant lastSyncTime) {
        if (clock.getInstant().plusSeconds(59).isAfter(lastSyncTime)) {
            Duration.between(lastSyncTime, clock.getInstant()).toMillis();
            return setMonitoringEnabled(false, false)
                    .andThen(Single.just(false));
        } else {
            Duration.between(clock.getInstant(), lastSyncTime).toMillis();
            lastSyncTime.toString();
            return Single.just(true);
        }
    }
}
