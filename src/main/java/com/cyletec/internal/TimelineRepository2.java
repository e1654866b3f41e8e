/*
 * Implements TimelineRepository over TimelineApi. Each request object is flattened into string
 * query parameters by toQueryParams, and each returned TimelineItem2 is rebuilt as a domain
 * TimelineItem by toTimelineItem. The list queries for waypoints and legs fix the activity type in
 * the query and filter on it again on the client. The single lookups reuse getActivity and fail
 * when the activity is of another kind.
 */
package com.cyletec.internal;

import com.cyletec.data.api.model.timeline.TimelineResponse;
import com.cyletec.model.domain.journey.VibeLeg;
import com.cyletec.model.domain.timeline.TimelineActivity;
import com.cyletec.model.domain.timeline.TimelineActivityType;
import com.cyletec.model.domain.timeline.TimelineItem;
import com.cyletec.model.domain.timeline.TimelineRequest;
import com.cyletec.model.domain.timeline.Waypoint;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class TimelineRepository2 implements TimelineRepository {
    private final TimelineApi timelineApi;
    private final ObjectMapper objectMapper;

    /**
     * Create a new repository for timeline.
     * @param timelineApi an instance of {@link TimelineApi}
     * @param objectMapper the object mapper used for converting requests to query parameters
     */
    public TimelineRepository2(final TimelineApi timelineApi, final ObjectMapper objectMapper) {
        this.timelineApi = timelineApi;
        this.objectMapper = objectMapper;
    }

    @Override
    public final Completable updateItem(final String itemId, final boolean valid, final String comment) {
        // The server's reply body is discarded, so the Completable reports only whether the post
        // succeeded or failed.
        return timelineApi.postFeedback(itemId, new ValidationResult(comment, valid)).ignoreElement();
    }
    /**
     * Returns the timeline for the given request, skipping unknown activities.
     */
    @Override
    public final Single<List<TimelineItem<? extends TimelineActivity>>> getActivities(final TimelineRequest timelineRequest) {
        return timelineApi.getTimeline(toQueryParams(timelineRequest))
                .map(TimelineResponse::getTimelineEntries)
                .map(timelineItems -> timelineItems.stream()
                        .filter(i -> TimelineActivityType.UNKNOWN != i.getUserActivity().getTimelineActivityType())
                        .map(this::toTimelineItem)
                        .collect(Collectors.toList()));
    }
    @Override
    public final Single<TimelineItem<? extends TimelineActivity>> getActivity(final String id) {
        return timelineApi.getTimelineItem(id)
                .map(TimelineActivityResponse::getData)
                .map(this::toTimelineItem);
    }
    @Override
    public final Single<List<TimelineItem<Waypoint>>> getWaypoints(final TimelineRequest timelineRequest) {
        final Map<String, String> queryParams = toQueryParams(timelineRequest);
        // put replaces any userActivityTypes value that came from the request, so only waypoints
        // are requested.
        queryParams.put("userActivityTypes", EnumJson.enumToString(TimelineActivityType.WAYPOINT));
        return timelineApi.getTimeline(queryParams)
                .map(TimelineResponse::getTimelineEntries)
                .flatMapObservable(Observable::fromIterable)
                .filter(i -> TimelineActivityType.WAYPOINT == i.getUserActivity().getTimelineActivityType())
                .map(i -> (TimelineItem<Waypoint>) toTimelineItem(i))
                .toList();
    }
    @Override
    public final Single<TimelineItem<Waypoint>> getWaypoint(final String id) {
        return getActivity(id)
                .flatMapMaybe(r -> {
                    // getActivity's result is kept only when its activity is a Waypoint; otherwise
                    // the empty Maybe becomes IllegalStateException through switchIfEmpty.
                    if (r.getActivity() instanceof Waypoint) {
                        return Maybe.just((TimelineItem<Waypoint>) r);
                    } else {
                        return Maybe.empty();
                    }
                })
                .switchIfEmpty(Single.error(new IllegalStateException(
                        "Timeline entry is not of type WAYPOINT so UserActivity cannot be " +
                                "cast to a Waypoint"
                )));
    }
    @Override
    public final Single<List<TimelineItem<VibeLeg>>> getLegs(final TimelineRequest timelineRequest) {
        final Map<String, String> queryParams = toQueryParams(timelineRequest);
        // As in getWaypoints, this replaces any type filter from the request with JOURNEY_LEG.
        queryParams.put(
                "userActivityTypes",
                EnumJson.enumToString(TimelineActivityType.JOURNEY_LEG)
        );
        return timelineApi.getTimeline(queryParams)
                .map(TimelineResponse::getTimelineEntries)
                .flatMapObservable(Observable::fromIterable)
                .filter(i -> TimelineActivityType.JOURNEY_LEG ==
                        i.getUserActivity().getTimelineActivityType())
                .map(i -> (TimelineItem<VibeLeg>) toTimelineItem(i))
                .toList();
    }
    @Override
    public final Single<TimelineItem<VibeLeg>> getLeg(final String id) {
        return getActivity(id)
                .flatMapMaybe(r -> {
                    // Activities that are not legs fall through to the empty branch and end as
                    // IllegalStateException.
                    if (r.getActivity() instanceof VibeLeg) {
                        return Maybe.just((TimelineItem<VibeLeg>) r);
                    }
                    else {
                        return Maybe.empty();
                    }
                })
                .switchIfEmpty(Single.error(new IllegalStateException(
                        "Timeline entry is not of type JOURNEY_LEG so UserActivity cannot " +
                                "be cast to a VibeLeg")));
    }

    private <T extends TimelineActivity> TimelineItem<T> toTimelineItem(TimelineItem2<T> timelineItem2) {
        // The user activity seeds the builder; the id, the start and end instants with their time
        // zones, and the feedback are then copied across unchanged.
        return new TimelineItem.Builder<>(timelineItem2.getUserActivity())
                .withId(timelineItem2.getId())
                .startAt(timelineItem2.getStartTime(), timelineItem2.getStartTimezone())
                .endAt(timelineItem2.getEndTime(), timelineItem2.getEndTimezone())
                .withFeedback(timelineItem2.getFeedback())
                .build();
    }

    protected final Map<String, String> toQueryParams(final TimelineRequest timelineRequest) {
        // Turn the request object into JSON
        try {
            // The request is written to JSON and read back as Map<String,String>. A top-level
            // number such as 10 becomes the string "10", while nested objects or arrays fail to
            // bind and end up as IllegalArgumentException.
            final String requestJson = objectMapper.writeValueAsString(timelineRequest);

            // Jackson builds the Map as a mutable LinkedHashMap, which getWaypoints and getLegs
            // rely on when they put their extra parameter.
            return objectMapper.readValue(
                    requestJson,
                    TypeFactory.defaultInstance().constructMapType(
                            Map.class,
                            String.class,
                            String.class));
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Unexpected error converting request to query parameters", e);
        }
    }
}
