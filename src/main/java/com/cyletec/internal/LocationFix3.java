package com.cyletec.internal;

import com.cyletec.model.domain.place.GeoCoordinates;

import java.time.Instant;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A location fix kept with a waypoint: when it was taken, where, how accurate, and whether it came
 * from a mock provider.
 */
@Getter
@AllArgsConstructor
public final class LocationFix3 {
    private final Instant time;
    private final GeoCoordinates coordinates;
    private final float accuracy;
    private final boolean mocked;
}
