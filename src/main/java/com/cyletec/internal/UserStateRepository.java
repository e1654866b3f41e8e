/*
 * Reactive repository of the user's state: an enabled flag readable once or as a stream, the
 * stored UserStateInfo, and waypoints that are created, updated or deleted with an accompanying
 * Location, plus reading the last waypoint and clearing all of them.
 */
package com.cyletec.internal;

import android.location.Location;

import com.cyletec.model.domain.context.UserStateInfo;
import com.cyletec.model.domain.context.WaypointRequest;
import com.cyletec.model.domain.timeline.Waypoint;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;

public interface UserStateRepository {
    Flowable<Boolean> observeEnabled();

    Single<Boolean> isEnabled();

    Single<UserStateInfo> getUserState();

    Completable updateUserState(UserStateInfo state);

    Maybe<Waypoint> getLastWaypoint();

    Completable createWaypoint(WaypointRequest waypoint, Location location);

    Completable updateWaypoint(WaypointRequest waypoint, Location location);

    Completable deleteWaypoint(WaypointRequest waypoint, Location location);

    Completable clearWaypoints();
}
