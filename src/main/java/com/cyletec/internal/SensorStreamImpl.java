/*
 * Turns pressure sensor events into a shared stream of Pressure samples, at most one per 10-second
 * window, and reports whether a pressure sensor exists and its name.
 */
package com.cyletec.internal;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

import com.cyletec.data.persistence.model.sensing.Pressure;
import com.cyletec.data.source.SensorDataSource;

import io.reactivex.rxjava3.core.Flowable;

import java.util.concurrent.TimeUnit;

public class SensorStreamImpl implements FlowableSetting<Pressure> {

    private final Flowable<Pressure> samples;
    private final SensorDataSource source;

    public SensorStreamImpl(final SensorDataSource source) {
        this.source = source;
        // Each window emits only its last event, so an empty window emits nothing.
        // distinctUntilChanged on the event timestamp drops an event repeated back to back, and
        // share lets all subscribers use one upstream sensor subscription.
        this.samples = source.observeSensorEvents(Sensor.TYPE_PRESSURE, 1_000_000, 60_000_000) // 1s, 60s
                .window(10L, TimeUnit.SECONDS)
                .flatMap(this::latestSample) // select the latest sample every 10 seconds
                .distinctUntilChanged(event -> event.timestamp) // filter duplicates
                .map(event -> {
                    final long timestamp = source.toTimestampMillis(event.timestamp);
                    // The reading is scaled by 100 and rounded half up: 1013.25 gives 101325.5,
                    // truncated to 101325.
                    final int pressureHPa = (int) (100 * event.values[0] + 0.5);
                    return new Pressure.Builder()
                            .setValue(pressureHPa)
                            .setTimestamp(timestamp)
                            .build();
                })
                .share();
    }

    private Flowable<SensorEvent> latestSample(final Flowable<SensorEvent> events) {
        return events.takeLast(1);
    }

    @Override
    public final Flowable<Boolean> observeEnabled() {
        // Checks for the sensor when this method is called, then emits that one value and
        // completes; later changes are not followed.
        return Flowable.just(source.getSensor(Sensor.TYPE_PRESSURE) != null);
    }

    @Override
    public final Flowable<Pressure> observeValues() {
        return samples;
    }

    @Override
    public final String getName() {
        final Sensor pressureSensor = source.getSensor(Sensor.TYPE_PRESSURE);
        return (pressureSensor != null) ? pressureSensor.getName() : null;
    }
}
