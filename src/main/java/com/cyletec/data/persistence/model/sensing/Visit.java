package com.cyletec.data.persistence.model.sensing;

import com.cyletec.model.domain.place.GeoCoordinates;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A stay at one place, one visit row: arrival, departure (0 while the stay goes on), the place's
 * center and radius, and the time it was recorded. The upload flag is stored but not written to
 * JSON.
 */
public class Visit {

    @JsonProperty("arrivalTimestamp")
    private final long arrivalTimestamp;

    @JsonProperty("departureTimestamp")
    private final long departureTimestamp;

    @JsonProperty("latitude")
    private final double latitude;

    @JsonProperty("longitude")
    private final double longitude;

    @JsonProperty("radius")
    private final float radius;

    @JsonProperty("recordedTimestamp")
    private final long recordedTimestamp;

    private boolean uploaded;

    public Visit(long arrivalTimestamp, long departureTimestamp, long recordedTimestamp,
                 double latitude, double longitude, float radius) {
        this.arrivalTimestamp = arrivalTimestamp;
        this.departureTimestamp = departureTimestamp;
        this.recordedTimestamp = recordedTimestamp;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public final long getArrivalTimestamp() {
        return arrivalTimestamp;
    }

    public final long getDepartureTimestamp() {
        return departureTimestamp;
    }

    public final double getLatitude() {
        return latitude;
    }

    public final double getLongitude() {
        return longitude;
    }

    public final float getRadius() {
        return radius;
    }

    public final long getRecordedTimestamp() {
        return recordedTimestamp;
    }

    /**
     * A new GeoCoordinates on each call; coordinates out of range throw.
     */
    public final GeoCoordinates getCenter() {
        return new GeoCoordinates(latitude, longitude);
    }

    public final boolean isUploaded() {
        return uploaded;
    }

    public final void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    /**
     * The timestamp is the arrival, createdAt the departure and sentAt the recording time. Unset
     * times are 0; a center must be set before build.
     */
    public static class Builder {

        private GeoCoordinates center;
        private float radius;
        private long timestamp;
        private long createdAt;
        private long sentAt;

        public final Builder withCenterAndRadius(GeoCoordinates center, float radius) {
            this.center = center;
            this.radius = radius;
            return this;
        }

        public final Builder withTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public final Builder withCreatedAt(long createdAt) {
            this.createdAt = createdAt;
            return this;
        }

        public final Builder withSentAt(long sentAt) {
            this.sentAt = sentAt;
            return this;
        }

        public final Visit build() {
            return new Visit(timestamp, createdAt, sentAt, center.getLat(), center.getLon(), radius);
        }
    }
}
