package com.cyletec.internal;

import com.cyletec.model.domain.place.GeoCoordinates;

/**
 * A stored device location fix, one device_location row. Values the fix did not report are -1.
 */
public class LocationSample2 {

    private final long timestamp;
    private final GeoCoordinates coordinates;
    private final float horizontalAccuracy;
    private final double altitude;
    private final float verticalAccuracy;
    private final float speed;
    private final float speedAccuracy;
    private final float bearing;
    private final float bearingAccuracy;

    public LocationSample2(long timestamp, GeoCoordinates coordinates, float horizontalAccuracy,
            double altitude, float verticalAccuracy, float speed, float speedAccuracy,
            float bearing, float bearingAccuracy) {
        this.timestamp = timestamp;
        this.coordinates = coordinates;
        this.horizontalAccuracy = horizontalAccuracy;
        this.altitude = altitude;
        this.verticalAccuracy = verticalAccuracy;
        this.speed = speed;
        this.speedAccuracy = speedAccuracy;
        this.bearing = bearing;
        this.bearingAccuracy = bearingAccuracy;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final GeoCoordinates getCoordinates() {
        return coordinates;
    }

    public final float getHorizontalAccuracy() {
        return horizontalAccuracy;
    }

    public final double getAltitude() {
        return altitude;
    }

    public final float getVerticalAccuracy() {
        return verticalAccuracy;
    }

    public final float getSpeed() {
        return speed;
    }

    public final float getSpeedAccuracy() {
        return speedAccuracy;
    }

    public final float getBearing() {
        return bearing;
    }

    public final float getBearingAccuracy() {
        return bearingAccuracy;
    }
}
