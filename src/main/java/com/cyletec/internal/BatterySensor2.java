package com.cyletec.internal;

import com.cyletec.data.persistence.model.sensing.BatteryLevel;
import com.cyletec.data.persistence.model.sensing.BatteryState;
import com.cyletec.data.source.device.BatterySource;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Sensing module that stores battery state changes and battery level changes as two independent
 * streams from the same device source.
 */
public class BatterySensor2 extends SensingModule2 {
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final BatterySource deviceSource;
    private final SensingDao5 persister;

    @Override
    protected final Single<Boolean> checkAvailable() {
        return Single.just(this.deviceSource.isAvailable());
    }

    public BatterySensor2(SensingDao sensingDao, Clock clock, BatterySource batterySource, SensingDao5 sensingDao5) {
        super("battery", sensingDao, clock, true);
        this.deviceSource = batterySource;
        this.persister = sensingDao5;
    }

    @Override
    public final boolean isRunning() {
        // This reports whether the source is available, not whether the subscriptions are active.
        return this.deviceSource.isAvailable();
    }

    @Override
    protected final void onStart() {
        // Only state transitions are stored; repeated snapshots with the same state are dropped.
        // An error is reported and ends this stream only.
        this.disposables.add(this.deviceSource.observeValues().observeOn(Schedulers.io())
                .distinctUntilChanged(BatterySource.Snapshot::getState)
                .map(snapshot -> new BatteryState(snapshot.getTimestamp(), snapshot.getState()))
                .flatMapCompletable(this.persister::insertReading)
                .onErrorResumeNext(e -> reportError("unknown"))
                .subscribe(() -> {}));
        // A separate subscription stores level changes even while the state stays the same.
        // BatteryLevel takes the level first, then the timestamp.
        this.disposables.add(this.deviceSource.observeValues().observeOn(Schedulers.io())
                .distinctUntilChanged(BatterySource.Snapshot::getLevel)
                .map(snapshot -> {
                    long timestamp = snapshot.getTimestamp();
                    int level = snapshot.getLevel();
                    return new BatteryLevel(level, timestamp);
                })
                .flatMapCompletable(this.persister::insertBatch)
                .onErrorResumeNext(e -> reportError("unknown"))
                .subscribe(() -> {}));
    }

    @Override
    protected final void onStop() {
        // clear() disposes both subscriptions but keeps the container usable, so a later onStart
        // can add new ones.
        this.disposables.clear();
    }

    @Override
    protected final Completable pullData() {
        return this.deviceSource.refreshState();
    }
}
