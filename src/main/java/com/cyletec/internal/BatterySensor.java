package com.cyletec.internal;

import com.cyletec.data.persistence.model.sensing.ApplicationEvent;
import com.cyletec.data.source.device.PowerSource;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Sensing module that stores power saver, device idle and battery optimisation changes as
 * application events.
 */
public class BatterySensor extends ConditionMonitor {
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final PowerSource powerSource;
    private final SensingSampleDao eventStore;

    public BatterySensor(SensingDao sensingDao, Clock clock, PowerSource powerSource,
            SensingSampleDao eventStore) {
        super("power", sensingDao, clock, true);
        this.powerSource = powerSource;
        this.eventStore = eventStore;
    }

    @Override
    protected final Single<Boolean> checkAvailable() {
        if (powerSource.isEnabled()) {
            return Single.just(true);
        }
        return disableWithError("unavailable").andThen(Single.just(false));
    }

    @Override
    public final boolean isRunning() {
        return powerSource.isEnabled();
    }

    @Override
    protected final void onStart() {
        // Each flag is stored only when it changes; the first state stores all three. An error
        // disables the module and ends the stream.
        disposables.add(powerSource.observeValues()
                .observeOn(Schedulers.io())
                .publish(states -> Flowable.merge(
                        states.map(PowerSource.PowerState::isPowerSaveMode)
                                .distinctUntilChanged()
                                .map(on -> on ? AppEventType.POWER_SAVER_ON : AppEventType.POWER_SAVER_OFF),
                        states.map(PowerSource.PowerState::isDeviceIdle)
                                .distinctUntilChanged()
                                .map(idle -> idle ? AppEventType.DEVICE_IDLE_TRUE : AppEventType.DEVICE_IDLE_FALSE),
                        states.map(PowerSource.PowerState::isIgnoringBatteryOptimizations)
                                .distinctUntilChanged()
                                .map(ignored -> ignored ? AppEventType.BATTERY_OPTIMISATION_IGNORED
                                        : AppEventType.BATTERY_OPTIMISATION_ENABLED)))
                .flatMapCompletable(event -> eventStore.insert(new ApplicationEvent(clock.getEpochMillis(), event)))
                .onErrorResumeNext(e -> disableWithError("unknown"))
                .subscribe(() -> {}));
    }

    @Override
    protected final void onStop() {
        disposables.clear();
    }

    @Override
    protected final Completable pullData() {
        return powerSource.refreshState();
    }
}
