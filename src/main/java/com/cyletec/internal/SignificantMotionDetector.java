/*
 * Condition monitor for the significant-motion sensor. It counts as running whenever the sensor is
 * enabled. It is available only when the sensor is enabled and the stored BeaconConfig enables the
 * trigger. Otherwise it disables itself with "disabled" or "unavailable" and reports false. While
 * started, it writes each changed sensor value as an activity record through the uploader. An
 * error in that stream disables it with "unknown". onStart adds the subscription to disposables
 * and onStop clears them, so a later start subscribes again.
 */
package com.cyletec.internal;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * motion sensor monitor
 */
public class SignificantMotionDetector extends ConditionMonitor {

    private final CompositeDisposable disposables = new CompositeDisposable();
    private final SensingDao4 uploader;

    public SignificantMotionDetector(
            @NonNull final SensingDao sensingDao,
            @NonNull final Clock clock,
            @NonNull final SensorStateSource sensor,
            @NonNull final SensingDao4 uploader,
            @NonNull final KeyValueStore dataSource
    ) {
        super("significantMotion", sensingDao, clock);
        this.sensor = sensor;
        this.uploader = uploader;
        this.dataSource = dataSource;
    }

    @Override
    public final boolean isRunning() {
        return sensor.isEnabled();
    }

    @NonNull
    @Override
    protected final Single<Boolean> checkAvailable() {
        // An enabled sensor is not enough on its own; the stored config must also allow the
        // trigger.
        if (sensor.isEnabled()) {
            return dataSource
                    .load()
                    .map(BeaconConfig::isSignificantMotionTriggerEnabled)
                    .flatMap(sdkProvided ->
                            sdkProvided ?
                                    Single.just(true)
                                    :
                                    disableWithError("disabled").andThen(Single.just(false))
                    );
        } else {
            return disableWithError("unavailable").andThen(Single.just(false));
        }
    }

    @Override
    protected final void onStart() {
        // distinctUntilChanged drops events equal to the previous one. After an error,
        // onErrorResumeNext ends the stream with the "unknown" disable. The work runs on the io
        // scheduler.
        disposables.add(
                sensor
                        .observeValues()
                        .distinctUntilChanged()
                        .map(event -> {
                            clock.getEpochMillis();
                            event.getValue();
                            return new TimestampHolder(event.getValue());
                        })
                        .flatMapCompletable(uploader::insertActivityRecord)
                        .onErrorResumeNext(error -> disableWithError("unknown"))
                        .subscribeOn(Schedulers.io())
                        .subscribe(() -> {
                        })
        );
    }

    @Override
    protected final void onStop() {
        // clear disposes the current subscriptions but keeps the container usable for the next
        // onStart, which dispose would not.
        disposables.clear();
    }

    private final SensorStateSource sensor;

    private final KeyValueStore dataSource;
}
