/*
 * Turns accelerometer sensor events into a stream of timestamped three-axis vectors and reports
 * whether the device has an accelerometer. The constructor builds one pipeline ending in share(),
 * so subscribers that overlap in time share a single upstream sensor subscription instead of each
 * opening its own.
 */
package com.cyletec.internal;

import android.hardware.Sensor;

import com.cyletec.data.source.SensorDataSource;

import io.reactivex.rxjava3.core.Flowable;

public class AccelerometerSource implements FlowableSetting<TimestampedVector> {

    /**
     * 40000 microseconds between samples is 25 samples per second; the next constant lets events
     * be batched for up to 60 seconds.
     */
    private static final int SAMPLING_PERIOD_US = 40000;
    private static final int MAX_REPORT_LATENCY_US = 60000000;
    private final SensorDataSource sensorProvider;
    private final Flowable<TimestampedVector> samples;

    public AccelerometerSource(SensorDataSource sensorProvider) {
        this.sensorProvider = sensorProvider;
        this.samples = sensorProvider
            .observeSensorEvents(Sensor.TYPE_ACCELEROMETER, SAMPLING_PERIOD_US, MAX_REPORT_LATENCY_US)
            .map(event -> {
                // The event timestamp is converted to milliseconds by the provider, and only
                // values 0 to 2 are read, as x, y and z.
                long ts = sensorProvider.toTimestampMillis(event.timestamp);
                return new TimestampedVector.Builder()
                    .setTimestamp(ts)
                    .setVector(event.values[0], event.values[1], event.values[2])
                    .build();
            })
            .share()
        ;
    }

    @Override
    public Flowable<Boolean> observeEnabled() {
        // The sensor lookup runs when this method is called, not on each subscription; the stream
        // emits that one result and completes.
        return Flowable.just(sensorProvider.getSensor(Sensor.TYPE_ACCELEROMETER) != null);
    }

    @Override
    public Flowable<TimestampedVector> observeValues() {
        return samples;
    }

    @Override
    public String getName() {
        Sensor sensor = sensorProvider.getSensor(Sensor.TYPE_ACCELEROMETER);
        // With no accelerometer present, the simple name of this class is returned instead.
        return sensor != null ? sensor.getName() : getClass().getSimpleName();
    }

}
