/*
 * Metrics sink that reacts only to a sensingBurstDuration entry, parsing it as a long and passing
 * it to the location sensor's onMaxAgeChanged.
 */
package com.cyletec.internal;

import com.cyletec.internal.sensing.location.LocationSensor;

import io.reactivex.rxjava3.core.Completable;

import java.util.Map;

public class SensingBurstHandler implements MetricsSink {

    private static final String SENSING_BURST_DURATION = "sensingBurstDuration";

    /**
     * Typed as MaxAgeListener, so the LocationSensor passed in must implement that interface.
     */
    private final MaxAgeListener burstController;

    public SensingBurstHandler(final LocationSensor burstController) {
        this.burstController = burstController;
    }

    @Override
    public final boolean isAccepted(final Map<String, String> data) {
        return data != null && data.containsKey(SENSING_BURST_DURATION);
    }

    @Override
    public final Completable submit(final Map<String, String> data) {
        return Completable.fromAction(() -> {
            final var value = data == null ? null : data.get(SENSING_BURST_DURATION);
            if (value != null) {
                // "3000" passes 3000; a non-numeric value throws NumberFormatException, which
                // fromAction turns into an error of the returned Completable.
                final var length = Long.parseLong(value);
                burstController.onMaxAgeChanged(length);
            }
        });
    }
}
