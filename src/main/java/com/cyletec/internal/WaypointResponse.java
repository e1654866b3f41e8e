/*
 * Backend response whose "data" object is read as a Waypoint. getWaypoint returns null when the
 * key is absent. The success flag comes from BaseRecord.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.timeline.Waypoint;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.jcip.annotations.Immutable;

/**
 * Response carrying a waypoint
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class WaypointResponse extends BaseRecord {
    @JsonProperty("data")
    private final Waypoint waypoint = null;

    private WaypointResponse() {
        this(0);
    }

    public WaypointResponse(int unused) {
    }

    public final Waypoint getWaypoint() {
        return waypoint;
    }
}
