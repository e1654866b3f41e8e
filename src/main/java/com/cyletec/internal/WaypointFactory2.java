/*
 * Builds LocationWaypoint requests, submits them to the waypoint API and returns the Waypoint from
 * the response. The second createWaypoint builds the request from a type, an optional
 * WaypointRequest and an optional Location, and stamps it with the clock. It then delegates to the
 * first createWaypoint, which posts the request and unwraps the reply.
 */
package com.cyletec.internal;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyletec.model.domain.context.WaypointRequest;
import com.cyletec.model.domain.place.Poi;
import com.cyletec.model.domain.timeline.Waypoint;
import com.cyletec.model.domain.timeline.WaypointType;

import io.reactivex.rxjava3.core.Single;

/**
 * Creates waypoints through the waypoint API.
 *
 */
public class WaypointFactory2 implements WaypointFactory {

	private final WaypointApi nodeSource;
	private final Clock idGenerator;

	/**
	 * Construct this with the given waypoint API and clock.
	 *
	 * @param nodeSource handles the remote submission.
	 * @param idGenerator clock used to timestamp new waypoints.
	 */
	public WaypointFactory2(
			final WaypointApi nodeSource, final Clock idGenerator
	) {
		this.nodeSource = nodeSource;
		this.idGenerator = idGenerator;
	}

	@Override
	@NonNull
	public final Single<Waypoint> createWaypoint(
			@NonNull final LocationWaypoint waypoint) {
		return Single.just(waypoint)
				.flatMap(nodeSource::postWaypoints)
				.map(WaypointResponse::getWaypoint);
	}

	@Override
	@NonNull
	public final Single<Waypoint> createWaypoint(
			@NonNull final WaypointType type, @Nullable final WaypointRequest request,
			@Nullable final Location location) {
		// Building inside create defers the work, including the clock read, until subscription, so
		// each subscription gets a fresh timestamp and makes a new post.
		return Single.<LocationWaypoint>create(emitter -> {
					LocationWaypoint.Builder builder = new LocationWaypoint.Builder(type);
					if (location != null) {
						builder.setLocation(location);
					}
					if (request != null) {
						Poi poi = request.getPoi();
						if (poi != null) {
							builder.setPoi(poi);
						}
						Location secondaryLocation = request.getSearchLocation();
						if (secondaryLocation != null) {
							builder.setSecondaryLocation(secondaryLocation);
						}
						// Attributes are copied whenever a request is given, even if the request
						// has no poi or search location.
						builder.setAttributes(request.getAttributes());
					}
					emitter.onSuccess(
							builder.setTime(idGenerator.getInstant()).build());
				})
				.flatMap(this::createWaypoint);
	}
}
