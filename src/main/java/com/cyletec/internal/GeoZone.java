/*
 * Jackson-mapped zone with an id, a center point, a radius, and sets of connected node ids and
 * geohashes. Equality and hashing use only the id. The constructor copies the given sets into the
 * zone's own HashSets, and the getters expose them read-only. After construction, only setGeohash
 * changes the connected geohashes, by pruning them. Coordinates are built lazily from latitude and
 * longitude.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.place.GeoCoordinates;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
public class GeoZone {

    @JsonProperty("id")
    private final String id;

    @JsonProperty("latitude")
    private final double latitude;

    @JsonProperty("longitude")
    private final double longitude;

    @JsonProperty("radius")
    private final float radius;

    @JsonProperty("connectedNodes")
    private final Set<String> connectedNodes = new HashSet<>();

    private String geohash;

    @JsonProperty("connectedGeohashes")
    private final Set<String> connectedGeohashes = new HashSet<>();

    private transient GeoCoordinates coordinates;

    /**
     * Used for deserialization. It passes null sets, so both connection sets start empty.
     */
    private GeoZone() {
        this("", "", 0.0, 0.0, 0f, null, null);
    }

    public GeoZone(final String id, final String geohash, final double latitude, final double longitude, final float radius,
        final Set<String> connectedNodes, final Set<String> connectedGeohashes) {
        this.id = id;
        this.geohash = geohash;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        // A null set leaves the field empty. Otherwise the elements are copied, so later changes
        // to the caller's set do not reach this zone.
        if (connectedNodes != null) {
            this.connectedNodes.addAll(connectedNodes);
        }
        if (connectedGeohashes != null) {
            this.connectedGeohashes.addAll(connectedGeohashes);
        }
    }

    public Set<String> getConnectedNodes() {
        return Collections.unmodifiableSet(connectedNodes);
    }

    public void setGeohash(final String geohash) {
        this.geohash = geohash;
        // drop blank connections and those inside the new geohash
        connectedGeohashes.removeIf(geo -> geo == null || geo.trim().length() == 0 || geo.startsWith(geohash));
    }

    public Set<String> getConnectedGeohashes() {
        return Collections.unmodifiableSet(connectedGeohashes);
    }

    public String getId() {
        return id;
    }

    public double getLatitude() {
        return this.latitude;
    }

    /**
     * Creates the coordinates on the first call and returns that same instance on later calls.
     */
    public GeoCoordinates getCoordinates() {
        if (coordinates == null) {
            coordinates = new GeoCoordinates(latitude, longitude);
        }

        return coordinates;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == null) {
            return false;
        }

        // Any GeoZone, including a subclass instance, with the same id counts as equal, whatever
        // its position, radius or connections.
        if (GeoZone.class.isAssignableFrom(o.getClass())) {
            final GeoZone geoZone = (GeoZone) o;
            return id.equals(geoZone.id);
        }

        return false;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public float getRadius() {
        return radius;
    }

    public String getGeohash() {
        return geohash;
    }

    @Override
    public int hashCode() {
        // Consistent with equals because it hashes only the id, so a HashSet keeps at most one
        // zone per id.
        return id.hashCode();
    }

    public static class Builder {
    }
}
