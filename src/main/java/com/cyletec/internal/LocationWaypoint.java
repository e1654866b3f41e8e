/*
 * Waypoint subclass whose Builder gathers a type, creation time, optional calculated time, primary
 * and secondary location fixes, a POI and attributes, then builds a waypoint in the system default
 * time zone. Location fixes are passed either as LocationFix3 or as Android Location objects
 * converted on entry. Only the calculated time is stored in this class, as JSON
 * "calculatedCreationTimestamp"; all other values go to the Waypoint constructor, and JSON output
 * leaves out values equal to their defaults.
 */
package com.cyletec.internal;

import android.location.Location;

import com.cyletec.data.json.InstantSerializer;
import com.cyletec.model.domain.ModeOfTransport;
import com.cyletec.model.domain.place.GeoCoordinates;
import com.cyletec.model.domain.place.Poi;
import com.cyletec.model.domain.timeline.Waypoint;
import com.cyletec.model.domain.timeline.WaypointType;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.time.Instant;
import java.time.ZoneId;
import java.util.Map;

import net.jcip.annotations.Immutable;

@Immutable
@JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
public class LocationWaypoint extends Waypoint {

    public static class Builder {

        private final WaypointType type;
        private LocationFix3 location;
        private Instant time =
                Instant.EPOCH.minusMillis(1); // before EPOCH until a creation time is set;
        // build() rejects it
        private Instant calculatedTimestamp;
        private LocationFix3 secondaryLocation;
        private Poi poi;
        private Map<String, String> attributes;

        public Builder(WaypointType type) {
            this.type = type;
        }

        public final LocationWaypoint build() {
            // Any time before EPOCH is refused, not just the unset value; a null time passed to
            // setTime fails instead with NullPointerException in isBefore.
            if (time.isBefore(Instant.EPOCH)) {
                throw new IllegalArgumentException("Creation time must be provided");
            }
            // The provider string comes from the primary fix: "mock" when it is flagged as mocked,
            // "fused" otherwise, and null when there is no fix. The zone is read when build runs,
            // not when the builder is created.
            return new LocationWaypoint(
                    type,
                    time,
                    ZoneId.systemDefault(),
                    calculatedTimestamp,
                    location,
                    location == null ? null : location.isMocked() ? "mock" : "fused",
                    poi,
                    secondaryLocation, attributes);
        }

        public final Builder setTime(Instant time) {
            this.time = time;
            return this;
        }

        public final Builder setTimes(Instant time, Instant calculatedTimestamp) {
            this.calculatedTimestamp = calculatedTimestamp;
            this.time = time;
            return this;
        }

        public final void setAttributes(Map<String, String> attributes) {
            // Map.copyOf takes a snapshot, so later changes to the caller's map don't reach the
            // waypoint; it throws on null keys or values.
            this.attributes = attributes == null ? null : Map.copyOf(attributes);
        }

        public final void setLocation(Location location) {
            // Converts the Android fix into a LocationFix3: its epoch-millisecond time becomes an
            // Instant, and GeoUtils decides the mock flag, which build later uses to choose the
            // provider string.
            this.location =
                    new LocationFix3(
                            Instant.ofEpochMilli(location.getTime()),
                            new GeoCoordinates(location.getLatitude(), location.getLongitude()),
                            location.getAccuracy(),
                            GeoUtils.isMockLocation(location));
        }

        public final void setLocation(LocationFix3 location) {
            this.location = location;
        }

        public final void setSecondaryLocation(LocationFix3 secondaryLocation) {
            this.secondaryLocation = secondaryLocation;
        }

        public final void setPoi(Poi poi) {
            this.poi = poi;
        }

        public final void setSecondaryLocation(Location location) {
            this.secondaryLocation =
                    new LocationFix3(
                            Instant.ofEpochMilli(location.getTime()),
                            new GeoCoordinates(location.getLatitude(), location.getLongitude()),
                            location.getAccuracy(),
                            GeoUtils.isMockLocation(location));
        }
    }

    @JsonProperty("calculatedCreationTimestamp")
    @JsonSerialize(using = InstantSerializer.class)
    private final Instant creationTimestamp;

    private LocationWaypoint() {
        // The no-argument path yields a LOCATION waypoint at EPOCH with every other value null.
        this(WaypointType.LOCATION, Instant.EPOCH, null, null, null, null, null, null, null);
    }

    private LocationWaypoint(
            WaypointType type,
            Instant time,
            ZoneId zoneId,
            Instant calculatedTimestamp,
            LocationFix3 location,
            String locationProvider,
            Poi poi,
            LocationFix3 secondaryLocation,
            Map<String, String> attributes) {
        // The id is always empty and one time argument is always EPOCH; each value derived from a
        // fix is null when that fix is null, so a missing fix never causes a null dereference.
        super(
                "",
                type,
                time,
                zoneId,
                Instant.EPOCH,
                location == null ? null : location.getCoordinates(),
                location == null ? null : location.getAccuracy(),
                location == null ? null : locationProvider,
                location == null ? null : location.getTime(),
                poi,
                secondaryLocation == null ? null : secondaryLocation.getCoordinates(),
                secondaryLocation == null ? null : secondaryLocation.getAccuracy(),
                secondaryLocation == null ? null : secondaryLocation.getTime(),
                null,
                ModeOfTransport.UNKNOWN,
                null,
                attributes);
        // Only the calculated time is kept here; it stays null unless setTimes supplied one.
        this.creationTimestamp = calculatedTimestamp;
    }
}
