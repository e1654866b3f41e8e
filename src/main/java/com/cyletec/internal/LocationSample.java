package com.cyletec.internal;

import com.cyletec.model.domain.place.GeoCoordinates;

/**
 * Immutable location sample: when it was taken, where, and how accurate it is in metres.
 */
public class LocationSample {

    private final long timestamp;
    private final GeoCoordinates coordinates;
    private final float accuracy;

    public LocationSample(long timestamp, GeoCoordinates coordinates, float accuracy) {
        this.timestamp = timestamp;
        this.coordinates = coordinates;
        this.accuracy = accuracy;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final GeoCoordinates getCoordinates() {
        return coordinates;
    }

    public final float getAccuracy() {
        return accuracy;
    }
}
