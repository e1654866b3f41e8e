/*
 * Retrofit service that posts a location waypoint as the request body and returns the response as
 * a Single; the leading slash resolves the path against the host root rather than the base URL's
 * path.
 */
package com.cyletec.internal;

import io.reactivex.rxjava3.core.Single;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface WaypointApi {

  @POST("/v1/waypoints/")
  Single<WaypointResponse> postWaypoints(@Body LocationWaypoint waypoint);
}
