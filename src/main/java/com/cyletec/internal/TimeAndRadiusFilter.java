/*
 * Filters by an optional geographic radius and an optional time range, read from JSON as
 * withinRadius and withinTimeRange. A missing part accepts everything, so EMPTY accepts every
 * point and instant.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.place.GeoCoordinates;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.Instant;

import net.jcip.annotations.Immutable;

@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
public class TimeAndRadiusFilter {
    public static final TimeAndRadiusFilter EMPTY = new TimeAndRadiusFilter();

    @JsonProperty("withinRadius")
    private final GeoRadius radius;

    @JsonProperty("withinTimeRange")
    private final TimeRange timeRange;

    private TimeAndRadiusFilter() {
        this(null, null);
    }

    public TimeAndRadiusFilter(TimeRange timeRange, GeoRadius radius) {
        this.timeRange = timeRange;
        this.radius = radius;
    }

    public final GeoRadius getRadius() {
        return radius;
    }

    public final boolean isWithinRadius(GeoCoordinates point) {
        GeoRadius r = radius;

        // A null point also passes, so callers without a location are never excluded by the
        // radius.
        return r == null || point == null || r.isWithin(point);
    }

    public final boolean isWithinTimeRange(Instant instant) {
        TimeRange r = timeRange;

        // Only a null range short-circuits here; a null instant is passed on to contains.
        return r == null || r.contains(instant);
    }

    public final TimeRange getTimeRange() {
        return timeRange;
    }
}
