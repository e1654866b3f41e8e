package com.cyletec.data.persistence.model.sensing;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A location fix, one location row. Values the fix did not report are -1. The upload flag is
 * stored but not written to JSON.
 */
public class Location2 {

    @JsonProperty("timestamp")
    private final long timestamp;

    @JsonProperty("latitude")
    private final double latitude;

    @JsonProperty("longitude")
    private final double longitude;

    @JsonProperty("horizontalAccuracy")
    private final float horizontalAccuracy;

    @JsonProperty("altitude")
    private final double altitude;

    @JsonProperty("verticalAccuracy")
    private final float verticalAccuracy;

    @JsonProperty("speed")
    private final float speed;

    @JsonProperty("speedAccuracy")
    private final float speedAccuracy;

    @JsonProperty("bearing")
    private final float bearing;

    @JsonProperty("bearingAccuracy")
    private final float bearingAccuracy;

    @JsonProperty("recordedTimestamp")
    private final long recordedTimestamp;

    @JsonProperty("mocked")
    private final boolean mocked;

    private boolean upload;

    public Location2(long timestamp, double latitude, double longitude, float horizontalAccuracy,
                     double altitude, float verticalAccuracy, float speed, float speedAccuracy,
                     float bearing, float bearingAccuracy, long recordedTimestamp, boolean mocked) {
        this.timestamp = timestamp;
        this.latitude = latitude;
        this.longitude = longitude;
        this.horizontalAccuracy = horizontalAccuracy;
        this.altitude = altitude;
        this.verticalAccuracy = verticalAccuracy;
        this.speed = speed;
        this.speedAccuracy = speedAccuracy;
        this.bearing = bearing;
        this.bearingAccuracy = bearingAccuracy;
        this.recordedTimestamp = recordedTimestamp;
        this.mocked = mocked;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final double getLatitude() {
        return latitude;
    }

    public final double getLongitude() {
        return longitude;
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

    public final long getRecordedTimestamp() {
        return recordedTimestamp;
    }

    public final boolean isMocked() {
        return mocked;
    }

    public final boolean isUpload() {
        return upload;
    }

    public final void setUpload(boolean upload) {
        this.upload = upload;
    }

    /**
     * Every value not set stays -1, except recordedTimestamp (0) and mocked (false).
     */
    public static class Builder {

        private final long timestamp;
        private double latitude = -1D;
        private double longitude = -1D;
        private float horizontalAccuracy = -1F;
        private double altitude = -1D;
        private float verticalAccuracy = -1F;
        private float speed = -1F;
        private float speedAccuracy = -1F;
        private float bearing = -1F;
        private float bearingAccuracy = -1F;
        private long recordedTimestamp;
        private boolean mocked;

        public Builder(long timestamp) {
            this.timestamp = timestamp;
        }

        public final Builder setRecordedAt(long recordedTimestamp) {
            this.recordedTimestamp = recordedTimestamp;
            return this;
        }

        public final Builder setMocked(boolean mocked) {
            this.mocked = mocked;
            return this;
        }

        public final Builder setCoordinates(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
            return this;
        }

        public final Builder setCoordinates(double latitude, double longitude, float accuracy) {
            this.horizontalAccuracy = accuracy;
            return setCoordinates(latitude, longitude);
        }

        public final Builder setAltitude(double altitude) {
            this.altitude = altitude;
            return this;
        }

        public final Builder setAltitude(double altitude, float accuracy) {
            this.verticalAccuracy = accuracy;
            return setAltitude(altitude);
        }

        public final Builder setSpeed(float speed) {
            this.speed = speed;
            return this;
        }

        public final Builder setSpeed(float speed, float accuracy) {
            this.speedAccuracy = accuracy;
            return setSpeed(speed);
        }

        public final Builder setBearing(float bearing) {
            this.bearing = bearing;
            return this;
        }

        public final Builder setBearing(float bearing, float accuracy) {
            this.bearingAccuracy = accuracy;
            return setBearing(bearing);
        }

        public final Location2 build() {
            return new Location2(timestamp, latitude, longitude, horizontalAccuracy, altitude,
                    verticalAccuracy, speed, speedAccuracy, bearing, bearingAccuracy,
                    recordedTimestamp, mocked);
        }
    }
}
