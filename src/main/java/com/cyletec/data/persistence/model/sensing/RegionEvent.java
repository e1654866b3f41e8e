package com.cyletec.data.persistence.model.sensing;

import com.cyletec.internal.GeofenceRegion;
import com.cyletec.internal.GeofenceTransition;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The entry into or exit from a monitored region, one region_event row. The type is the region's
 * label. The upload flag is stored but not written to JSON.
 */
public class RegionEvent {

    @JsonProperty("timestamp")
    private final long timestamp;

    @JsonProperty("regionId")
    private final String regionId;

    @JsonProperty("latitude")
    private final double latitude;

    @JsonProperty("longitude")
    private final double longitude;

    @JsonProperty("radius")
    private final float radius;

    @JsonProperty("eventType")
    private final GeofenceTransition eventType;

    @JsonProperty("type")
    private final String type;

    private boolean uploaded;

    public RegionEvent(long timestamp, String regionId, String type, GeofenceTransition eventType,
                       double latitude, double longitude, float radius) {
        this.timestamp = timestamp;
        this.regionId = regionId;
        this.type = type;
        this.eventType = eventType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final String getRegionId() {
        return regionId;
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

    public final GeofenceTransition getEventType() {
        return eventType;
    }

    public final String getType() {
        return type;
    }

    public final boolean isUploaded() {
        return uploaded;
    }

    public final void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    /**
     * Takes id, center, radius and label from the region. A region without coordinates throws
     * NullPointerException in setRegion.
     */
    public static class Builder {

        private final GeofenceTransition eventType;
        private GeofenceRegion region;
        private long timestamp;

        public Builder(GeofenceTransition eventType) {
            this.eventType = eventType;
        }

        public final Builder setRegion(GeofenceRegion region) {
            this.region = region;
            return this;
        }

        public final Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public final RegionEvent build() {
            return new RegionEvent(timestamp, region.getRegionId(), region.getLabel(), eventType,
                    region.getCoordinates().getLat(), region.getCoordinates().getLon(),
                    region.getRadius());
        }
    }
}
