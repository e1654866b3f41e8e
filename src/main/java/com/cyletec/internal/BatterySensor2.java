/*
 * Records battery status and level changes from a BatterySource while the monitor runs. onStart
 * opens two subscriptions on the source's value stream: one persists a BatteryState whenever the
 * status changes, and the other persists a BatteryLevel whenever the level changes. onStop
 * disposes both. Availability and running state both mirror the source's enabled flag, and
 * pullData asks the source to refresh its state.
 */
package com.cyletec.internal;

import com.cyletec.data.persistence.model.sensing.BatteryLevel;
import com.cyletec.data.persistence.model.sensing.BatteryState;
import com.cyletec.data.source.device.BatterySource;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class BatterySensor2 extends ConditionMonitor {
    /**
     * clear() in onStop disposes the subscriptions but leaves the container usable, so a later
     * onStart can add new ones.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final BatterySource deviceSource;
    private final SensingDao5 persister;

    @Override
    protected final Single<Boolean> checkAvailable() {
        return Single.just(this.deviceSource.isEnabled());
    }

    public BatterySensor2(SensingDao sensingDao, Clock clock, BatterySource batterySource, SensingDao5 sensingDao5) {
        super("battery", sensingDao, clock, true);
        this.deviceSource = batterySource;
        this.persister = sensingDao5;
    }

    @Override
    public final boolean isRunning() {
        return this.deviceSource.isEnabled();
    }

    @Override
    protected final void onStart() {
        // Only a status change persists a row here. An error from the source or the insert ends
        // this stream, which is then replaced by disableWithError("unknown").
        this.disposables.add(this.deviceSource.observeValues().observeOn(Schedulers.io())
                .distinctUntilChanged(BatterySource.BatteryState::getStatus)
                .map(snapshot -> new BatteryState(snapshot.getStatus(), snapshot.getTimestamp()))
                .flatMapCompletable(this.persister::insertBatch)
                .onErrorResumeNext(e -> disableWithError("unknown"))
                .subscribe(() -> {}));
        // A separate subscription stores level changes even while the state stays the same.
        // BatteryLevel takes the timestamp first, then the level.
        this.disposables.add(this.deviceSource.observeValues().observeOn(Schedulers.io())
                .distinctUntilChanged(BatterySource.BatteryState::getLevel)
                .map(snapshot -> {
                    long timestamp = snapshot.getTimestamp();
                    float level = snapshot.getLevel();
                    return new BatteryLevel(timestamp, level);
                })
                .flatMapCompletable(this.persister::insertReading)
                .onErrorResumeNext(e -> disableWithError("unknown"))
                .subscribe(() -> {}));
    }

    @Override
    protected final void onStop() {
        this.disposables.clear();
    }

    @Override
    protected final Completable pullData() {
        return this.deviceSource.refreshState();
    }
}
