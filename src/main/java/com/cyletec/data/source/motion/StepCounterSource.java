/*
 * Exposes the device step-counter sensor as a FlowableSetting with an enabled flag, a stream of
 * samples and a sensor name. On connection, the values stream first checks that the sensor exists
 * and activity recognition is granted, and it errors if either is missing. Otherwise it reads raw
 * sensor events, keeps the newest by timestamp, and maps each to a StepSample whose time is
 * clamped to the clock. The stream is built once and shared among subscribers, replaying the
 * latest sample.
 */
package com.cyletec.data.source.motion;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.cyletec.data.source.LocationStatusMonitor;
import com.cyletec.data.source.SensorDataSource;
import com.cyletec.data.util.DateTimeUtil;
import com.cyletec.internal.Clock;
import com.cyletec.internal.FlowableSetting;
import com.cyletec.internal.RecognitionAvailability;
import com.cyletec.internal.StepSample;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class StepCounterSource implements FlowableSetting<StepSample> {

    private final SensorDataSource sensorSource;
    private final Clock clock;
    private final LocationStatusMonitor permissions;
    /**
     * Built once in the constructor; replay(1).refCount(1) shares one sensor subscription across
     * all observers.
     */
    private final Flowable<StepSample> steps;

    public StepCounterSource(SensorDataSource source, Clock clock, LocationStatusMonitor permissions) {
        sensorSource = source;
        this.clock = clock;
        this.permissions = permissions;
        steps =
                Flowable.<SensorEvent>create(emitter -> {
                            // Runs on each connection, so a permission granted after an earlier
                            // error is picked up by a new subscription.
                            var availability = checkPrerequisites();

                            if (RecognitionAvailability.NONE != availability) {
                                RuntimeException error;

                                switch (availability) {
                                    case MISSING_PERMISSION:
                                        error = new UnsupportedOperationException("Permission not granted to read StepCounter sensor");
                                        break;
                                    case NOT_AVAILABLE:
                                        error = new UnsupportedOperationException("StepCounter sensor not available");
                                        break;
                                    // Any other value that is not NONE is treated as an unexpected
                                    // state.
                                    default:
                                        error = new IllegalStateException("Unexpected prerequisite not met " + availability);
                                }

                                emitter.onError(error);
                                // Returns before anything is registered, so nothing needs
                                // disposing on the error path.
                                return;
                            }

                            CompositeDisposable disposables = new CompositeDisposable();
                            // scan passes the accumulated event first and the incoming event
                            // second. An event older than the one already held re-emits the held
                            // one. For timestamps 100, 300, 200, the emitted events are 100, 300,
                            // 300.
                            disposables.add(sensorSource.observeSensorEvents(Sensor.TYPE_STEP_COUNTER, SensorManager.SENSOR_DELAY_NORMAL, 10000000)
                                    .scan(this::latestEvent)
                                    .subscribeOn(Schedulers.io())
                                    .subscribe(emitter::onNext, error -> emitter.onError(error)));
                            emitter.setDisposable(Disposable.fromAction(disposables::clear));
                        }, BackpressureStrategy.LATEST)
                        .map(this::toStepEvent)
                        .replay(1)
                        .refCount(1);
    }


    @Override
    public final Flowable<Boolean> observeEnabled() {
        if (sensorSource.getSensor(Sensor.TYPE_STEP_COUNTER) == null) {
            return Flowable.just(false);
        } else {
            return permissions.observeActivityRecognitionGranted();
        }
    }

    @Override
    public final Flowable<StepSample> observeValues() {
        return steps;
    }

    @Override
    public final String getName() {
        // Null when the device has no step-counter sensor.
        var sensor = sensorSource.getSensor(Sensor.TYPE_STEP_COUNTER);
        return sensor != null ? sensor.getName() : null;
    }

    /**
     * The sensor timestamp is converted to epoch millis by sensorSource and capped at the clock's
     * current time. An event at 1005 with now at 1000 is stamped 1000. The float count in
     * values[0] is truncated to int.
     */
    private StepSample toStepEvent(SensorEvent event) {
        var currentEpoch = clock.getEpochMillis();
        var eventEpoch = sensorSource.toTimestampMillis(event.timestamp);
        var timestamp = eventEpoch > currentEpoch ? currentEpoch : eventEpoch;
        var totalSteps = (int) event.values[0];
        DateTimeUtil.toIsoString(timestamp);
        return new StepSample(totalSteps, timestamp);
    }

    /**
     * Ties go to the second argument, the incoming event in scan.
     */
    final SensorEvent latestEvent(SensorEvent current, SensorEvent latest) {
        return current.timestamp > latest.timestamp ? current : latest;
    }

    /**
     * Delegates the step-counter flush to sensorSource.
     */
    public final Completable prepare() {
        return sensorSource.flushStepCounter();
    }

    /**
     * Sensor presence is checked before permission. A device without the sensor reports
     * NOT_AVAILABLE even when permission is also missing.
     */
    public final RecognitionAvailability checkPrerequisites() {
        if (sensorSource.getSensor(Sensor.TYPE_STEP_COUNTER) == null) {
            return RecognitionAvailability.NOT_AVAILABLE;
        } else if (!permissions.isActivityRecognitionGranted()) {
            return RecognitionAvailability.MISSING_PERMISSION;
        } else {
            return RecognitionAvailability.NONE;
        }
    }
}
