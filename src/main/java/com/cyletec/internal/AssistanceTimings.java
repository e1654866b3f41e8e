/*
 * Reads two delays from integer resources and exposes them as Durations. The short timeout is the
 * finish-after-arrival delay and the long timeout is the start-before-departure delay, and both
 * are read once in the constructor.
 */
package com.cyletec.internal;

import android.content.res.Resources;

import com.cyletec.R;

import java.time.Duration;

public class AssistanceTimings implements TimeoutConfig {
    private final Duration finishAfterArrival;
    private final Duration startBeforeDeparture;

    public AssistanceTimings(final Resources resources) {
        final int fallback = R.integer.cyletec_active_journey_finish_after_arrival_millis;
        // getIdentifier returns 0 when no integer with this name exists in the fallback's package,
        // and in that case the bundled finish-after-arrival value is used.
        final int id = resources.getIdentifier(
                "cyletec_assistance_finish_after_journey_arrival_delay_millis",
                "integer",
                resources.getResourcePackageName(fallback));
        final int timeout = resources.getInteger(id == 0 ? fallback : id);
        finishAfterArrival = Duration.ofMillis(timeout);
        final int startBeforeDepartureDelay =
                resources.getInteger(R.integer.cyletec_active_journey_start_before_departure_millis);
        startBeforeDeparture = Duration.ofMillis(startBeforeDepartureDelay);
    }

    @Override
    public final Duration getShortTimeout() {
        return finishAfterArrival;
    }

    @Override
    public final Duration getLongTimeout() {
        return startBeforeDeparture;
    }
}
