/*
 * Immutable location sample holding a time, coordinates with their accuracy, and a visit id.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.place.GeoCoordinates;

public class LocationFix2 {

    private final long timestamp;
    /**
     * Boxed, so the field may hold null, and getVisitId returns it as passed to the constructor.
     */
    private final Long visitId;
    private final GeoCoordinates coordinates;
    private final float accuracy;

    public LocationFix2(long timestamp, Long visitId, GeoCoordinates coordinates, float accuracy) {
        this.timestamp = timestamp;
        this.visitId = visitId;
        this.coordinates = coordinates;
        this.accuracy = accuracy;
    }

    public final GeoCoordinates getCoordinates() {
        return coordinates;
    }

    public final Long getVisitId() {
        return visitId;
    }

    public final float getAccuracy() {
        return accuracy;
    }

    public final long getTimestamp() {
        return timestamp;
    }
}
