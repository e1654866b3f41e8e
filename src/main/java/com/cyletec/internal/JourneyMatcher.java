/*
 * Base for journey matchers. It holds the current journey, the threshold settings, a map of
 * per-key overrides and the last location seen. Subclasses implement matchJourney, and callers go
 * through match, which records the location after each attempt. The static helpers weigh how close
 * two times are and classify a time against a leg's start and end with tolerances.
 */
package com.cyletec.internal;

import android.location.Location;

import com.cyletec.model.domain.context.TimeState;
import com.cyletec.model.domain.journey.VibeJourney;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class JourneyMatcher {

    /**
     * Entries are copied in rather than kept by reference, so later changes to the caller's map do
     * not show up here.
     */
    protected final ConcurrentHashMap<String, DetailParam> overrides = new ConcurrentHashMap<>();
    protected final ThresholdConfig settings;
    protected VibeJourney journey;
    protected Location lastLocation;

    public JourneyMatcher(
            VibeJourney journey,
            ThresholdConfig settings,
            Map<String, DetailParam> overrides
    ) {
        this.journey = journey;
        this.settings = settings;
        if (overrides != null) {
            // A null map leaves the overrides empty.
            this.overrides.putAll(overrides);
        }
    }

    /**
     * @return the inverse of the minutes between both times (at least one minute); the closer the times, the higher the value.
     */
    public static double proximityWeight(final LocalDateTime legEta, final LocalDateTime time) {
        final var d = Duration.between(legEta, time).abs();
        // toMinutes truncates and the result is floored at one minute. For example, 30 seconds or
        // 90 seconds apart gives 1.0, and 10 minutes apart gives 0.1.
        return 1d / Math.max(1, d.toMinutes());
    }

    public static TimeState classifyTime(
            LocalDateTime time,
            LocalDateTime startTime,
            LocalDateTime endTime,
            boolean fuzzyStart,
            LegTimeContext context) {
        // The tolerance widens the window when fuzzyStart is set and narrows it otherwise. For
        // example, with start 10:00, end 10:30 and a 2-minute tolerance, fuzzy counts 09:58 to
        // 10:32 exclusive as on time, while strict counts only 10:02 to 10:28.
        final var fuzzyStartDateMinus = startTime.minus(context.getToleranceMillis(), ChronoUnit.MILLIS);
        final var fuzzyStartDatePlus = startTime.plus(context.getToleranceMillis(), ChronoUnit.MILLIS);

        final var fuzzyEndDateMinus = endTime.minus(context.getToleranceMillis(), ChronoUnit.MILLIS);
        final var fuzzyEndDatePlus = endTime.plus(context.getToleranceMillis(), ChronoUnit.MILLIS);


        if (fuzzyStart && time.isAfter(fuzzyStartDateMinus) && time.isBefore(fuzzyEndDatePlus)
                ||
                (!fuzzyStart && time.isAfter(fuzzyStartDatePlus) && time.isBefore(fuzzyEndDateMinus))
        ) {
            return TimeState.ON_TIME;
        }

        // Outside the on-time window, a time within earlyMillis before start is EARLY and one
        // within lateMillis after end is LATE; all bounds are exclusive. A strict-mode time such
        // as 10:01, or one exactly at start, falls through to exclusion.
        final var earlyTooCloseToCurrentDate = time.isAfter(startTime.minus(context.getEarlyMillis(), ChronoUnit.MILLIS))
                && time.isBefore(startTime);
        final var lateTooCloseToCurrentDate = time.isAfter(endTime)
                && time.isBefore(endTime.plus(context.getLateMillis(), ChronoUnit.MILLIS));

        if (earlyTooCloseToCurrentDate) {
            return TimeState.EARLY;
        } else if (lateTooCloseToCurrentDate) {
            return TimeState.LATE;
        } else {
            return TimeState.EXCLUDE_BECAUSE_TOO_FAR_FROM_CURRENT_DATE;
        }
    }

    protected abstract List<JourneyMatch> matchJourney(
            Location location,
            LocalDateTime now
    );

    public final List<JourneyMatch> match(
            Location location,
            LocalDateTime now
    ) {
        // The finally block sets lastLocation even when matchJourney throws, so during
        // matchJourney the field still holds the previous location.
        try {
            return matchJourney(location, now);
        } finally {
            lastLocation = location;
        }
    }

    public final void updateJourney(
            VibeJourney activeJourney,
            ConcurrentHashMap<String, DetailParam> travelInfo) {
        this.journey = activeJourney;
        // Clearing first ensures keys missing from the new map do not survive.
        this.overrides.clear();
        if (travelInfo != null) {
            this.overrides.putAll(travelInfo);
        }
    }
}
