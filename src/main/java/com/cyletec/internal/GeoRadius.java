package com.cyletec.internal;

import android.location.Location;

import com.cyletec.model.domain.place.GeoCoordinates;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.jcip.annotations.Immutable;

/**
 * A circle around a center, with its radius in meters.
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
public class GeoRadius {

    @JsonProperty("center")
    private final GeoCoordinates center;

    @JsonProperty("radius")
    private final int radius;

    /**
     * Used by Jackson when deserializing.
     */
    private GeoRadius() {
        this(null, 0);
    }

    public GeoRadius(final GeoCoordinates center, final int radius) {
        this.center = center;
        this.radius = radius;
    }

    public final GeoCoordinates getCenter() {
        return center;
    }

    public final int getRadius() {
        return radius;
    }

    /**
     * The border counts as inside. A missing center accepts every point.
     */
    public final boolean isWithin(final GeoCoordinates point) {
        if (center == null) {
            return true;
        }
        float[] distance = new float[1];
        Location.distanceBetween(center.getLat(), center.getLon(),
                point.getLat(), point.getLon(), distance);
        return distance[0] <= radius;
    }
}
