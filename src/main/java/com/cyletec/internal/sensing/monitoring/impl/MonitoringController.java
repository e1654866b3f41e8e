package com.cyletec.internal.sensing.monitoring.impl;

import android.util.Pair;

import com.cyletec.data.persistence.model.sensing.ApplicationEvent;
import com.cyletec.data.util.DateTimeUtil;
import com.cyletec.internal.ActivityState;
import com.cyletec.internal.ActivityStateStreams;
import com.cyletec.internal.ActivityType;
import com.cyletec.internal.AppEventType;
import com.cyletec.internal.Clock;
import com.cyletec.internal.FeatureController;
import com.cyletec.internal.KeyValueStore;
import com.cyletec.internal.LocationFix;
import com.cyletec.internal.LocationSample;
import com.cyletec.internal.MonitoringRepository;
import com.cyletec.internal.SensingSampleDao;
import com.cyletec.internal.TimedValue;
import com.cyletec.internal.SensorStateSource;
import com.cyletec.model.api.data.MonitoringStrategy;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Data monitoring logic holder. Internal mechanics ensure that all services are started together and
 * handle operation state.
 */
public class MonitoringController implements FeatureController {

    /**
     * Field order follows the combineLatest in startMonitoring. active comes from isForeground,
     * enabled from the enabled flag, sensorStatus from observeRecords, deviceState from
     * observeUpdates and activityState from observeActivities.
     */
    static class MonitoringSnapshot {

        private final boolean enabled;

        private final boolean active;

        private final LocationSample sensorStatus;

        private final LocationFix deviceState;

        private final TimedValue activityState;

        MonitoringSnapshot(boolean active, boolean enabled, LocationSample sensorStatus,
                LocationFix deviceState, TimedValue activityState) {
            this.active = active;
            this.enabled = enabled;
            this.sensorStatus = sensorStatus;
            this.deviceState = deviceState;
            this.activityState = activityState;
        }
    }

    /**
     * Activity state stores.
     */
    private final ActivityStateStreams dataSource;

    /**
     * Application flag provider.
     */
    private final MonitoringRepository appStateProvider;

    /**
     * Application session time provider.
     */
    private final Clock sessionProvider;

    /**
     * Application event store.
     */
    private final SensingSampleDao eventStore;

    /**
     * Significant motion trigger configuration provider.
     */
    private final SensorStateSource config;

    /**
     * Monitoring strategy repository.
     */
    private final KeyValueStore settingsRepository;

    /**
     * Whether motion sensor readings are observed.
     */
    private boolean motionTracking;

    /**
     * Monitoring disposables.
     */
    private final CompositeDisposable strategyDisposables = new CompositeDisposable();

    /**
     * Motion sensor observer disposables.
     */
    private final CompositeDisposable activityDisposables = new CompositeDisposable();

    /**
     * Disposable for monitoring strategy configuration.
     */
    private Disposable strategyDisposable;

    /**
     * Starts at UNKNOWN. As a BehaviorSubject it replays the latest state to new subscribers,
     * including the feedback loop in startMonitoring.
     */
    private final BehaviorSubject<ActivityState> statusSubject = BehaviorSubject.createDefault(
            ActivityState.UNKNOWN);

    /**
     * Enabled flag, false until dataSource.observeEnabled emits.
     */
    private final BehaviorSubject<Boolean> stateFlagSubject = BehaviorSubject.createDefault(false);

    /**
     * Constructor.
     *
     * @param appStateProvider   Lifecycle.
     * @param sessionProvider    Wall clock.
     * @param dataSource         Activity state streams.
     * @param eventStore         Event captor.
     * @param config             Configuration checker.
     * @param settingsRepository Configuration repository.
     */
    public MonitoringController(MonitoringRepository appStateProvider,
            Clock sessionProvider,
            ActivityStateStreams dataSource, SensingSampleDao eventStore,
            SensorStateSource config,
            KeyValueStore settingsRepository) {
        this.appStateProvider = appStateProvider;
        this.sessionProvider = sessionProvider;
        this.dataSource = dataSource;
        this.eventStore = eventStore;
        this.config = config;
        this.settingsRepository = settingsRepository;
    }

    /**
     * Calculates next activity from current state and sensor data.
     *
     * @param oldState Old state.
     * @param data     Sensor data.
     * @return Calculated new state.
     */
    public final ActivityState nextStatus(ActivityState oldState, MonitoringSnapshot data) {
        // Disabled gives PASSIVE. Enabled and active gives ACTIVE. Otherwise the old state
        // decides: leaving UNKNOWN or ACTIVE needs coordinates and no movement. PASSIVE persists
        // for STILL or UNKNOWN activity regardless of place, and any other old state gives
        // UNKNOWN.
        var newState = ActivityState.PASSIVE;

        if (data.enabled) {
            newState = ActivityState.ACTIVE;
            if (!data.active) {
                // determine active or passive state
                boolean atPlace = data.deviceState.hasCoordinates();
                // UNKNOWN activity counts as still only if it is older than the latest sample.
                // Example: activity at 100 and sample at 200 gives still.
                boolean notMoving =
                        ActivityType.STILL == data.activityState.getValue()
                                || (ActivityType.UNKNOWN == data.activityState.getValue() && data.activityState.getTimestamp() < data.sensorStatus.getTimestamp());

                newState = ActivityState.UNKNOWN;
                switch (oldState) {
                    case UNKNOWN:
                    case ACTIVE: {
                        if (atPlace && notMoving) {
                            newState = ActivityState.PASSIVE;
                        } else {
                            newState = ActivityState.ACTIVE;
                        }
                    }
                    break;

                    case PASSIVE: {
                        var stateThresholds = Set.of(ActivityType.STILL, ActivityType.UNKNOWN);
                        if (stateThresholds.contains(data.activityState.getValue())) {
                            newState = ActivityState.PASSIVE;
                        } else {
                            newState = ActivityState.ACTIVE;
                        }
                    }
                    break;

                    default: {
                        // do nothing
                    }
                }

                data.deviceState.hasCoordinates();
                data.activityState.getValue();
            }
        }
        return newState;
    }

    /**
     * Completes at once, so a reading can never fail the observing stream.
     */
    private Completable logConfigEvent(SensorStateSource.Reading state) {
        DateTimeUtil.toIsoString(state.getValue());
        return Completable.complete();
    }

    @Override
    public final Single<List<LocationSample>> fetchEntries() {
        return dataSource.getEntries();
    }

    @Override
    public final Flowable<Boolean> observeEnabled() {
        return stateFlagSubject.distinctUntilChanged().toFlowable(BackpressureStrategy.LATEST);
    }

    /**
     * Triggers monitoring for given strategy.
     *
     * @param currentStrategy Monitoring strategy.
     */
    protected final void startMonitoring(MonitoringStrategy currentStrategy) {
        // Nothing is subscribed, so no state or lifecycle events are recorded.
        if (MonitoringStrategy.NO_MONITORING == currentStrategy) {
            return; // no state monitoring, do nothing
        }

        // Each computed status is fed back as oldState. distinctUntilChanged ends the loop once a
        // state repeats, which nextStatus reaches after at most one extra step. The 50 ms debounce
        // merges bursts of snapshot changes into one evaluation.
        if (MonitoringStrategy.CONTINUOUS == currentStrategy) {
            // create compound strategy from state fragments for continuous monitoring
            this.strategyDisposables.add(
                    Flowable.combineLatest(this.statusSubject.distinctUntilChanged()
                                    .toFlowable(BackpressureStrategy.LATEST),
                            Flowable.combineLatest(this.appStateProvider.isForeground(),
                                            this.stateFlagSubject.distinctUntilChanged()
                                                    .toFlowable(BackpressureStrategy.LATEST),
                                            this.dataSource.observeRecords(),
                                            this.dataSource.observeUpdates(),
                                            this.dataSource.observeActivities(),
                                            MonitoringSnapshot::new)
                                    .debounce(50, TimeUnit.MILLISECONDS),
                            this::nextStatus)
                            .onErrorReturn(error -> {
                                // reset() clears strategyDisposables, ending this subscription
                                // too, and publishes UNKNOWN.
                                reset();
                                return ActivityState.UNKNOWN;
                            })
                            .subscribe(this.statusSubject::onNext));
            if (config.isEnabled()) {
                strategyDisposables.add(this.settingsRepository.observe()
                        .observeOn(Schedulers.io())
                        .flatMapCompletable(monitoringState -> Completable.fromAction(() -> {
                            // Acts only when the setting differs from the current mode. Enabling
                            // subscribes to readings, and disabling disposes them.
                            if (motionTracking
                                    != monitoringState.isSignificantMotionTriggerEnabled()) {
                                monitoringState.isSignificantMotionTriggerEnabled();
                                motionTracking = !motionTracking;
                                if (motionTracking) {
                                    activityDisposables.add(config.observeValues()
                                            .flatMapCompletable(this::logConfigEvent)
                                            .onErrorComplete(error -> true)
                                            .subscribeOn(Schedulers.io())
                                            .subscribe(() -> {}));
                                } else {
                                    activityDisposables.clear();
                                }
                            }
                        }))
                        .onErrorComplete(error -> true)
                        .subscribe());
            }
        } else {
            // derive state from the enabled flag
            this.strategyDisposables.add(
                    Observable.combineLatest(this.statusSubject.distinctUntilChanged(),
                            this.stateFlagSubject.distinctUntilChanged(),
                            (operationState, state) -> {
                                // Without continuous monitoring the previous status is ignored,
                                // and only the enabled flag maps to ACTIVE or PASSIVE.
                                if (state) {
                                    return ActivityState.ACTIVE;
                                } else {
                                    return ActivityState.PASSIVE;
                                }
                            })
                            .distinctUntilChanged()
                            .onErrorReturn(error -> {
                                reset();
                                return ActivityState.UNKNOWN;
                            })
                            .subscribe(this.statusSubject::onNext));
        }
        // feed the enabled flag
        this.strategyDisposables.add(dataSource.observeEnabled()
                .subscribeOn(Schedulers.io())
                .subscribe(this.stateFlagSubject::onNext));
        // register event listener
        this.strategyDisposables.add(this.statusSubject.distinctUntilChanged()
                .flatMapCompletable(state -> {
                    // UNKNOWN is recorded as AppEventType.UNKNOWN. Insert errors are dropped so
                    // the listener keeps running.
                    AppEventType eventType = AppEventType.UNKNOWN;
                    if (ActivityState.ACTIVE == state) {
                        eventType = AppEventType.SDK_OPERATION_ACTIVE;
                    } else if (ActivityState.PASSIVE == state) {
                        eventType = AppEventType.SDK_OPERATION_PASSIVE;
                    }
                    ApplicationEvent event = new ApplicationEvent(
                            sessionProvider.getEpochMillis(), eventType);
                    return eventStore.insert(event).onErrorComplete();
                })
                .subscribe());
        // register foreground state listener
        this.strategyDisposables.add(this.appStateProvider.isForeground()
                .flatMapCompletable(isInForeground -> {
                    final ApplicationEvent event = new ApplicationEvent(
                            sessionProvider.getEpochMillis(),
                            isInForeground ? AppEventType.FOREGROUND_OPERATION_STARTED
                                    : AppEventType.FOREGROUND_OPERATION_ENDED);
                    return eventStore.insert(event).onErrorComplete();
                })
                .subscribe());

        // register system lifecycle event listener
        this.strategyDisposables.add(Flowable.combineLatest(this.appStateProvider.isRegistered(),
                        this.appStateProvider.isMonitoringActive(),
                        Pair::new)
                .subscribeOn(Schedulers.io())
                .filter(lifecycleEvent -> lifecycleEvent.first)
                .map(lifecycleEvent -> lifecycleEvent.second)
                .flatMapCompletable(isResumed -> {
                    // Events are written only while running. Here an insert error is not dropped,
                    // so it ends this listener.
                    final ApplicationEvent event = new ApplicationEvent(
                            sessionProvider.getEpochMillis(),
                            isResumed ? AppEventType.SDK_STATE_RESUME : AppEventType.SDK_STATE_PAUSE);
                    return eventStore.insert(event);
                })
                .subscribe(() -> {}, error -> {}));
    }

    @Override
    public final Flowable<ActivityState> observeEvents() {
        return statusSubject.distinctUntilChanged().toFlowable(BackpressureStrategy.LATEST);
    }

    @Override
    public final boolean isEnabled() {
        synchronized (this) {
            return enabled;
        }
    }

    /**
     * Stops all activity monitoring.
     */
    public final void reset() {
        // Does nothing unless enabled. Clearing the subscriptions first means the UNKNOWN emitted
        // next is not written as an event by the listener from startMonitoring.
        synchronized (this) {
            if (this.enabled) {
                this.strategyDisposables.clear();
                this.statusSubject.onNext(ActivityState.UNKNOWN);
                this.activityDisposables.clear();
                this.motionTracking = false;
                this.enabled = false;
            }
        }
    }

    private boolean enabled;

    /**
     * Enables or disables data monitoring.
     */
    @Override
    public final void setEnabled(boolean enable) {
        synchronized (this) {
            // A second enable while a strategy subscription exists does nothing.
            if (enable && strategyDisposable == null) {
                // start observing for strategy changes
                this.strategyDisposable = appStateProvider.getMonitoringStrategy()
                        .flatMapCompletable(currentStrategy -> Completable.defer(() -> {
                            // NO_MONITORING publishes UNKNOWN and a false flag but leaves enabled
                            // untouched.
                            if (MonitoringStrategy.NO_MONITORING == currentStrategy) {
                                return Completable.fromAction(() -> {
                                    this.statusSubject.onNext(ActivityState.UNKNOWN);
                                    this.stateFlagSubject.onNext(false);
                                });
                            } else {
                                return (MonitoringStrategy.CONTINUOUS == currentStrategy
                                        ? dataSource.observeActive()
                                        : dataSource.observeStatus()).flatMapCompletable(
                                        shouldRun -> Completable.fromAction(() -> {
                                                    if (shouldRun) {
                                                        this.startMonitoring(currentStrategy);
                                                    } else {
                                                        this.reset();
                                                    }
                                                    // Set after startMonitoring or reset, so reset still
                                                    // sees the previous value and tears down a running
                                                    // strategy.
                                                    this.enabled = shouldRun;
                                                })
                                );
                            }
                        }))
                        .subscribe();
            } else if (!enable) {
                // The strategy subscription is disposed before reset so no further emission
                // restarts monitoring. enabled ends false even when reset did nothing.
                if (this.strategyDisposable != null) {
                    this.strategyDisposable.dispose();
                    this.strategyDisposable = null;
                }
                this.reset();
                this.enabled = false;
            }
        }
    }
}
