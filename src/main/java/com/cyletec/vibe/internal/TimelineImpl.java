/*
 * Exposes timeline data from a TimelineRepository through callbacks, in two forms. The fetch
 * methods hand a repository Single of TimelineItem values straight to
 * ApiCallbackUtils.subscribeSingle, and sendFeedback does the same with a Completable. The
 * deprecated get methods reuse those fetches, or the same repository calls, and convert each item
 * into the TimelineEntry form via toTimelineEntry. That converter only yields entries for
 * journey-leg and waypoint activities. List variants leave other types out, while single-item
 * variants reject them with requireNonNull. The class keeps no state besides the repository.
 */
package com.cyletec.vibe.internal;

import com.cyletec.internal.ApiCallbackUtils;
import com.cyletec.internal.TimelineRepository;
import com.cyletec.model.api.VibeApiCompletableCallback;
import com.cyletec.model.api.VibeApiErrorCallback;
import com.cyletec.model.api.VibeApiSingleCallback;
import com.cyletec.model.domain.UserActivity;
import com.cyletec.model.domain.journey.VibeLeg;
import com.cyletec.model.domain.timeline.TimelineActivity;
import com.cyletec.model.domain.timeline.TimelineActivityType;
import com.cyletec.model.domain.timeline.TimelineEntry;
import com.cyletec.model.domain.timeline.TimelineEntryFeedback;
import com.cyletec.model.domain.timeline.TimelineItem;
import com.cyletec.model.domain.timeline.TimelineItemFeedback;
import com.cyletec.model.domain.timeline.TimelineRequest;
import com.cyletec.model.domain.timeline.Waypoint;
import com.cyletec.vibe.Timeline;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

class TimelineImpl implements Timeline {
    /**
     * This is the only dependency; every read and the feedback write go through it.
     */
    private final TimelineRepository timelineApi;

    TimelineImpl(final TimelineRepository timelineApi) {
        this.timelineApi = timelineApi;
    }

    /**
     * Builds a TimelineEntry by turning the start and end instants into epoch milliseconds and
     * passing the zone IDs, ID and feedback along. The cast to U is unchecked, so the caller's U
     * must match the real activity type. A mismatch shows up later as a ClassCastException where
     * the entry's activity is used.
     */
    private <T extends TimelineActivity, U extends UserActivity> TimelineEntry<U> toTimelineEntry(TimelineItem<T> item) {
        final TimelineItemFeedback itemFeedback = item.getFeedback();
        // Feedback is optional: null item feedback gives null entry feedback. Otherwise its
        // creation instant becomes epoch milliseconds, so an instant two seconds after the epoch
        // becomes 2000.
        final TimelineEntryFeedback feedback = itemFeedback == null
                ? null : new TimelineEntryFeedback(
                        itemFeedback.getId(),
                        itemFeedback.isCorrect(),
                        itemFeedback.getDescription(),
                        itemFeedback.getCreatedAt().toEpochMilli());
        // The leg and waypoint branches build identical entries; the type checks only decide which
        // items get an entry at all.
        if (TimelineActivityType.JOURNEY_LEG == item.getActivity().getTimelineActivityType()) {
            return new TimelineEntry<>(
                    item.getId(),
                    item.getStart().toEpochMilli(),
                    item.getStartTimeZoneId(),
                    item.getEnd().toEpochMilli(),
                    item.getEndTimeZoneId(),
                    (U) item.getActivity(),
                    feedback);
        }
        if (TimelineActivityType.WAYPOINT == item.getActivity().getTimelineActivityType()) {
            return new TimelineEntry<>(
                    item.getId(),
                    item.getStart().toEpochMilli(),
                    item.getStartTimeZoneId(),
                    item.getEnd().toEpochMilli(),
                    item.getEndTimeZoneId(),
                    (U) item.getActivity(),
                    feedback);
        }
        // other activity types have no legacy entry form
        return null;
    }

    /**
     * Converts items in order and drops the nulls from unsupported types. For example, a list of a
     * leg, an item of another type and a waypoint gives two entries.
     */
    @Deprecated(forRemoval = true)
    private List<TimelineEntry<? extends UserActivity>> toUserActivityEntries(List<TimelineItem<? extends TimelineActivity>> items) {
        return items.stream()
                .map(this::toTimelineEntry)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    @Deprecated(forRemoval = true)
    private List<TimelineEntry<VibeLeg>> toLegEntries(List<TimelineItem<VibeLeg>> items) {
        // The explicit type arguments pin T and U to VibeLeg, so the stream is typed
        // TimelineEntry<VibeLeg> without a cast at the call site.
        return items.stream()
                .map(this::<VibeLeg, VibeLeg>toTimelineEntry)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    @Deprecated(forRemoval = true)
    private List<TimelineEntry<Waypoint>> toWaypointEntries(List<TimelineItem<Waypoint>> items) {
        // As in toLegEntries, the type arguments fix both T and U to Waypoint.
        return items.stream()
                .map(this::<Waypoint, Waypoint>toTimelineEntry)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    @Override
    public void fetchActivities(
            final TimelineRequest request,
            final VibeApiSingleCallback<List<TimelineItem<? extends TimelineActivity>>> callback,
            final VibeApiErrorCallback errorCallback) {
        // The result is passed through unchanged; the request's filtering happens in the
        // repository.
        ApiCallbackUtils.subscribeSingle(
                timelineApi.getActivities(request),
                callback,
                errorCallback);
    }

    @Override
    public void fetchActivity(
            final String activityId,
            final VibeApiSingleCallback<TimelineItem<? extends TimelineActivity>> callback,
            final VibeApiErrorCallback errorCallback) {
        ApiCallbackUtils.subscribeSingle(
                timelineApi.getActivity(activityId),
                callback,
                errorCallback);
    }

    @Override
    public void fetchJourneyLegActivities(
            final TimelineRequest request,
            final VibeApiSingleCallback<List<TimelineItem<VibeLeg>>> callback,
            final VibeApiErrorCallback errorCallback) {
        ApiCallbackUtils.subscribeSingle(
                timelineApi.getLegs(request),
                callback,
                errorCallback);
    }

    @Override
    public void fetchJourneyLegActivity(
            final String legId,
            final VibeApiSingleCallback<TimelineItem<VibeLeg>> callback,
            final VibeApiErrorCallback errorCallback) {
        ApiCallbackUtils.subscribeSingle(
                timelineApi.getLeg(legId),
                callback,
                errorCallback);
    }

    @Override
    public void fetchWaypointActivities(
            final TimelineRequest request,
            final VibeApiSingleCallback<List<TimelineItem<Waypoint>>> callback,
            final VibeApiErrorCallback errorCallback) {
        ApiCallbackUtils.subscribeSingle(
                timelineApi.getWaypoints(request),
                callback,
                errorCallback);
    }

    @Override
    public void fetchWaypointActivity(
            final String waypointId,
            final VibeApiSingleCallback<TimelineItem<Waypoint>> callback,
            final VibeApiErrorCallback errorCallback) {
        ApiCallbackUtils.subscribeSingle(
                timelineApi.getWaypoint(waypointId),
                callback,
                errorCallback);
    }

    @Deprecated(forRemoval = true)
    @Override
    public void getJourneyLegUserActivities(
            final TimelineRequest request,
            final VibeApiSingleCallback<List<TimelineEntry<VibeLeg>>> callback,
            final VibeApiErrorCallback errorCallback) {
        // The conversion happens inside the success lambda rather than in the Single. An exception
        // during conversion is therefore thrown from that lambda instead of becoming the Single's
        // error.
        fetchJourneyLegActivities(
                request,
                list -> callback.onSuccess(toLegEntries(list)),
                errorCallback);
    }

    @Deprecated(forRemoval = true)
    @Override
    public void getJourneyLegUserActivity(
            final String legId,
            final VibeApiSingleCallback<TimelineEntry<VibeLeg>> callback,
            final VibeApiErrorCallback errorCallback) {
        // A leg item whose activity type is not JOURNEY_LEG or WAYPOINT converts to null.
        // requireNonNull then throws NullPointerException inside the success lambda, and callback
        // is not called.
        fetchJourneyLegActivity(
                legId,
                item -> callback.onSuccess(Objects.requireNonNull(toTimelineEntry(item))),
                errorCallback);
    }

    @Deprecated(forRemoval = true)
    @Override
    public void getUserActivities(
            final TimelineRequest request,
            final VibeApiSingleCallback<List<TimelineEntry<? extends UserActivity>>> callback,
            final VibeApiErrorCallback errorCallback) {
        // Unlike the other list variants, this one converts inside the Single's map. An exception
        // during conversion therefore becomes the Single's error, while unsupported activity types
        // are simply filtered out.
        ApiCallbackUtils.subscribeSingle(
                timelineApi.getActivities(request).map(this::toUserActivityEntries),
                callback,
                errorCallback);
    }

    @Deprecated(forRemoval = true)
    @Override
    public void getUserActivity(
            final String activityId,
            final VibeApiSingleCallback<TimelineEntry<? extends UserActivity>> callback,
            final VibeApiErrorCallback errorCallback) {
        // Any activity type other than leg or waypoint makes requireNonNull throw instead of
        // delivering an entry.
        fetchActivity(
                activityId,
                item -> callback.onSuccess(Objects.requireNonNull(toTimelineEntry(item))),
                errorCallback);
    }

    @Deprecated(forRemoval = true)
    @Override
    public void getWaypointUserActivities(
            final TimelineRequest request,
            final VibeApiSingleCallback<List<TimelineEntry<Waypoint>>> callback,
            final VibeApiErrorCallback errorCallback) {
        // Items whose type is not leg or waypoint are dropped from the list rather than failing
        // the call.
        fetchWaypointActivities(
                request,
                list -> callback.onSuccess(toWaypointEntries(list)),
                errorCallback);
    }

    @Deprecated(forRemoval = true)
    @Override
    public void getWaypointUserActivity(
            final String waypointId,
            final VibeApiSingleCallback<TimelineEntry<Waypoint>> callback,
            final VibeApiErrorCallback errorCallback) {
        // This follows the same rule as getJourneyLegUserActivity: a null conversion result throws
        // inside the success lambda.
        fetchWaypointActivity(
                waypointId,
                item -> callback.onSuccess(Objects.requireNonNull(toTimelineEntry(item))),
                errorCallback);
    }

    @Override
    public void sendFeedback(
            final String id,
            final boolean correct,
            final String description,
            final VibeApiCompletableCallback callback,
            final VibeApiErrorCallback errorCallback) {
        // Feedback only signals completion or an error; the updated item is not returned to the
        // caller.
        ApiCallbackUtils.subscribeCompletable(
                timelineApi.updateItem(id, correct, description),
                callback,
                errorCallback);
    }
}
