package com.cyletec.internal;

import com.cyletec.model.domain.ModeOfTransport;
import com.cyletec.model.domain.journey.VibeLeg;

import net.jcip.annotations.Immutable;

import java.util.concurrent.TimeUnit;

/**
 * Time allowances for matching a time against the schedule of a leg: how far the leg may run off
 * its times, and how long before departure or after arrival a time still counts as early or late.
 * Walking legs keep to no timetable, so they get a wider tolerance.
 */
@Immutable
public final class LegTimeContext {
    private static final long SCHEDULED_TOLERANCE_MILLIS = TimeUnit.MINUTES.toMillis(3);
    private static final long WALKING_TOLERANCE_MILLIS = TimeUnit.MINUTES.toMillis(10);
    private static final long EARLY_MILLIS = TimeUnit.MINUTES.toMillis(30);
    private static final long LATE_MILLIS = TimeUnit.MINUTES.toMillis(30);

    private final long toleranceMillis;
    private final long earlyMillis;
    private final long lateMillis;

    private LegTimeContext(long toleranceMillis, long earlyMillis, long lateMillis) {
        this.toleranceMillis = toleranceMillis;
        this.earlyMillis = earlyMillis;
        this.lateMillis = lateMillis;
    }

    public static LegTimeContext from(VibeLeg leg) {
        return new LegTimeContext(leg.getTransitMode() == ModeOfTransport.WALKING
                ? WALKING_TOLERANCE_MILLIS : SCHEDULED_TOLERANCE_MILLIS, EARLY_MILLIS, LATE_MILLIS);
    }

    public long getToleranceMillis() {
        return toleranceMillis;
    }

    public long getEarlyMillis() {
        return earlyMillis;
    }

    public long getLateMillis() {
        return lateMillis;
    }
}
