/*
 * Contract for storing waypoint requests immediately or after a delay, reading back a waypoint,
 * and observing whether the stream is enabled; isActive is marked for removal.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.context.WaypointRequest;
import com.cyletec.model.domain.timeline.Waypoint;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;

public interface UserActivityStream {
    Completable save(WaypointRequest context);

    Completable saveAfter(WaypointRequest context, long delay);

    Maybe<Waypoint> getWaypoint();

    Flowable<Boolean> observeEnabled();

    @Deprecated(forRemoval = true)
    boolean isActive();
}
