/*
 * Reactive access to timeline items: a Completable updates one item's visibility and note, and
 * Single reads fetch lists by request or single items by id, either as mixed activities or as
 * typed waypoints and legs.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.journey.VibeLeg;
import com.cyletec.model.domain.timeline.TimelineActivity;
import com.cyletec.model.domain.timeline.TimelineItem;
import com.cyletec.model.domain.timeline.TimelineRequest;
import com.cyletec.model.domain.timeline.Waypoint;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import java.util.List;

public interface TimelineRepository {

    Completable updateItem(
            String id,
            boolean visible,
            String note);

    Single<List<TimelineItem<? extends TimelineActivity>>> getActivities(TimelineRequest request);

    Single<TimelineItem<? extends TimelineActivity>> getActivity(String id);

    Single<List<TimelineItem<Waypoint>>> getWaypoints(TimelineRequest request);

    Single<TimelineItem<Waypoint>> getWaypoint(String id);

    Single<List<TimelineItem<VibeLeg>>> getLegs(TimelineRequest request);

    Single<TimelineItem<VibeLeg>> getLeg(String id);

}
