/*
 * Turns gyroscope sensor events from SensorDataSource into one shared stream of AccelerationSample
 * values, each holding the event's three axis values and a timestamp converted by that same
 * source. Whether the source is enabled, and the name it reports, both come from looking up the
 * gyroscope sensor again on each call.
 */
package com.cyletec.internal;

import android.hardware.Sensor;

import com.cyletec.data.source.SensorDataSource;

import io.reactivex.rxjava3.core.Flowable;

/**
 * The data source reading out the gyroscope sensor.
 * Samples the data with 25hz.
 */
public class AccelerometerDataSource implements FlowableSetting<AccelerationSample> {
    private final Flowable<AccelerationSample> readings;
    /**
     * 40,000 µs between samples gives 1,000,000 / 40,000 = 25 samples per second.
     */
    private static final int SAMPLING_PERIOD_MICROS = 40000;
    // 60 seconds batch queue
    private static final int MAX_REPORT_LATENCY_MICROS = 60000000;
    private final SensorDataSource sensorSource;

    public AccelerometerDataSource(final SensorDataSource source) {
        sensorSource = source;
        // share() lets every subscriber of observeValues reuse one sensor registration: it
        // subscribes upstream for the first subscriber and cancels once all of them have
        // cancelled.
        readings = source.observeSensorEvents(Sensor.TYPE_GYROSCOPE,
                SAMPLING_PERIOD_MICROS, MAX_REPORT_LATENCY_MICROS)
                .map(data -> {
                    long timestamp = sensorSource.toTimestampMillis(data.timestamp);
                    return new AccelerationSample.Builder()
                            .setAcceleration(data.values[0], data.values[1], data.values[2])
                            .setTimestamp(timestamp)
                            .build();
                })
                .share();
    }

    /**
     * @return the values observed from the gyroscope sensor sampled with 25hz.
     */
    @Override
    public Flowable<AccelerationSample> observeValues() {
        return readings;
    }

    @Override
    public Flowable<Boolean> observeEnabled() {
        // Flowable.just captures the lookup result at the moment observeEnabled is called, so a
        // later subscription still sees that single value.
        return Flowable.just(sensorSource.getSensor(Sensor.TYPE_GYROSCOPE) != null);
    }

    @Override
    public String getName() {
        Sensor sensor = sensorSource.getSensor(Sensor.TYPE_GYROSCOPE);
        if (sensor != null) {
            return sensor.getName();
        }

        return this.getClass().getSimpleName();
    }
}
