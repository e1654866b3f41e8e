/*
 * Exposes the significant-motion sensor as one shared Flowable of timestamped readings and tracks
 * whether that stream is active. The sensor subscription starts when the first subscriber arrives,
 * provided isEnabled() reports true, and stops when the last one leaves; stateSubject records
 * these transitions for observeChanges.
 */
package com.cyletec.internal;

import android.hardware.Sensor;

import com.cyletec.data.source.SensorDataSource;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

/**
 * A sensor data source making the {@link Sensor#TYPE_SIGNIFICANT_MOTION} system sensor available for
 * consumption.
 */
public class SensorStateSource implements FlowableSetting<SensorStateSource.Reading> {

    private static final String TAG = "te";

    private final SensorDataSource source;

    private final Flowable<Reading> flow;

    /**
     * Starts at false and replays its latest value, so new observeChanges subscribers see the
     * current state at once.
     */
    private final BehaviorSubject<Boolean> stateSubject =
            BehaviorSubject.createDefault(false);

    public SensorStateSource(SensorDataSource source, Clock clock) {
        this.source = source;
        // share() gives all subscribers one sensor subscription and LATEST keeps only the newest
        // reading for a slow consumer; when disabled, each new subscription fails with
        // IllegalStateException.
        this.flow = Flowable.<Reading>create(emitter -> {
            if (isEnabled()) {
                final var disposable = new CompositeDisposable();
                // Each completion of the motion Completable, or an error turned into one, yields a
                // Reading stamped with the clock time; repeat re-subscribes so readings continue
                // until disposal.
                disposable.add(source.observeSignificantMotion()
                        .onErrorResumeNext(e -> Completable.complete())
                        .andThen(Single.defer(() -> Single.just(new Reading(clock.getEpochMillis()))))
                        .repeat()
                        .subscribe(emitter::onNext, emitter::onError));
                stateSubject.onNext(true);
                // Runs when share() loses its last subscriber, stopping the sensor and reporting
                // false.
                emitter.setDisposable(Disposable.fromAction(() -> {
                    disposable.dispose();
                    stateSubject.onNext(false);
                }));
            } else {
                emitter.onError(new IllegalStateException("Not available"));
            }
        }, BackpressureStrategy.LATEST).share();
    }

    @Override
    public Flowable<Boolean> observeEnabled() {
        final var sensor = source.getSensor(Sensor.TYPE_SIGNIFICANT_MOTION);
        // True only when the device has the sensor and it is a wake-up sensor; this is checked at
        // call time and emitted once.
        return Flowable.just(sensor != null && sensor.isWakeUpSensor());
    }

    @Override
    public Flowable<Reading> observeValues() {
        return flow;
    }

    @Override
    public String getName() {
        return TAG;
    }

    /**
     * Returns an observable emitting true or false depending on whether the data source is
     * currently emitting values or not.
     */
    public Observable<Boolean> observeChanges() {
        // distinctUntilChanged drops repeated states, and hide stops callers from casting back to
        // the subject and emitting into it.
        return stateSubject
                .distinctUntilChanged()
                .hide();
    }

    /**
     * A timestamp at which motion has been detected.
     */
    public static class Reading {
        private final long value;

        public Reading(long value) {
            this.value = value;
        }

        public long getValue() {
            return value;
        }
    }
}
