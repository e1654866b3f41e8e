/*
 * Builds waypoints asynchronously and emits each as a Single. A waypoint comes either from a
 * waypoint type, a request and a device location, or from an existing LocationWaypoint.
 */
package com.cyletec.internal;

import android.location.Location;

import com.cyletec.model.domain.context.WaypointRequest;
import com.cyletec.model.domain.timeline.Waypoint;
import com.cyletec.model.domain.timeline.WaypointType;

import io.reactivex.rxjava3.core.Single;

public interface WaypointFactory {
    Single<Waypoint> createWaypoint(WaypointType type, WaypointRequest waypointRequest,
            Location location);
    Single<Waypoint> createWaypoint(LocationWaypoint locationWaypoint);
}
