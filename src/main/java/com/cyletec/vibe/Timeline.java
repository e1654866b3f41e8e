package com.cyletec.vibe;

import com.cyletec.model.api.VibeApiCallback;
import com.cyletec.model.api.VibeApiCompletableCallback;
import com.cyletec.model.api.VibeApiErrorCallback;
import com.cyletec.model.api.VibeApiSingleCallback;
import com.cyletec.model.domain.UserActivity;
import com.cyletec.model.domain.journey.VibeLeg;
import com.cyletec.model.domain.timeline.TimelineActivity;
import com.cyletec.model.domain.timeline.TimelineEntry;
import com.cyletec.model.domain.timeline.TimelineItem;
import com.cyletec.model.domain.timeline.TimelineRequest;
import com.cyletec.model.domain.timeline.Waypoint;

import java.util.List;
import java.util.stream.Collectors;

/**
 *   This module is responsible for feedback and timeline information.
 *   Call through VibeSdk.getInstance().getTimeline()
 */
public interface Timeline {
  /**
   * Send a feedback.
   *
   * @param uuid UUID of the activity.
   * @param feedback {@code true} if the feedback is positive, {@code false} if it is negative.
   * @param comment Message regarding the feedback.
   */
  void sendFeedback(final String uuid, final boolean feedback,
      final String comment, final VibeApiCompletableCallback onSuccess,
      final VibeApiErrorCallback onFailure);

  /**
   * Retrieve all the activities in the timeline.
   *
   * @param timelineRequest A Timeline request.
   * @param callback A callback containing the timeline activities or an information about an error.
   */
  @Deprecated(forRemoval = true)
  default void getUserActivities(
      final TimelineRequest timelineRequest,
      final VibeApiCallback<List<TimelineEntry<UserActivity>>> callback) {
    // The three-argument overload delivers List<TimelineEntry<? extends UserActivity>>, which Java
    // will not assign to List<TimelineEntry<UserActivity>>. Each entry is therefore cast without a
    // runtime check and collected into a new list. The entries' actual activity subtypes are kept.
    // A null list from the overload would throw in stream() here instead of reaching the callback.
    // Errors go straight to the same callback.
    getUserActivities(
        timelineRequest,
        entries -> callback.onSuccess(
            entries.stream().map(e -> (TimelineEntry<UserActivity>) e).collect(Collectors.toList())),
        callback
    );
  }

  /**
   * Retrieve all the activities in the timeline.
   *
   * @param timelineRequest A Timeline request.
   * @param onSuccess A callback containing all the timeline entries.
   * @param onFailure A callback with an error.
   */
  @Deprecated(forRemoval = true)
  void getUserActivities(final TimelineRequest timelineRequest,
      final VibeApiSingleCallback<List<TimelineEntry<? extends UserActivity>>> onSuccess,
      final VibeApiErrorCallback onFailure);

  /**
   * Retrieve a specific activity in the timeline.
   *
   * @param uuid uuid of the activity
   * @param callback An API callback with an entry or an information about an error.
   */
  @Deprecated(forRemoval = true)
  default void getUserActivity(final String uuid,
      final VibeApiCallback<TimelineEntry<? extends UserActivity>> callback) {
    // Calls the three-argument overload, not itself. The callback serves as both the success and
    // the failure handler, and the entry is passed through without conversion.
    getUserActivity(uuid, callback, callback);
  }

  /**
   * Retrieve a specific activity in the timeline.
   *
   * @param uuid uuid of the activity
   * @param onSuccess on success
   * @param onFailure on failure
   */
  @Deprecated(forRemoval = true)
  void getUserActivity(final String uuid,
      final VibeApiSingleCallback<TimelineEntry<? extends UserActivity>> onSuccess,
      final VibeApiErrorCallback onFailure);

  /**
   * Retrieve all the journey leg activities not connected to a waypoint in the timeline.
   *
   * @param request any timeline request
   * @param callback an API callback for the result
   */
  @Deprecated(forRemoval = true)
  default void getJourneyLegUserActivities(final TimelineRequest request,
      final VibeApiCallback<List<TimelineEntry<VibeLeg>>> callback) {
    // Forwards to the three-argument overload with the callback in both roles. The element type
    // already matches, so no cast is needed here, unlike getUserActivities.
    getJourneyLegUserActivities(request, callback, callback);
  }

  /**
   * Retrieve all the journey leg activities not connected to a waypoint in the timeline.
   *
   * @param request any timeline request
   * @param onSuccess to receive the result on success
   * @param onFailure to receive the result on failure
   */
  @Deprecated(forRemoval = true)
  void getJourneyLegUserActivities(final TimelineRequest request,
      final VibeApiSingleCallback<List<TimelineEntry<VibeLeg>>> onSuccess,
      final VibeApiErrorCallback onFailure);

  /**
   * Retrieve a journey leg activity not connected to a waypoint by the uuid.
   *
   * @param activityId activity id of the journey leg activity
   * @param callback an API callback for the result
   */
  @Deprecated(forRemoval = true)
  default void getJourneyLegUserActivity(final String activityId,
      final VibeApiCallback<TimelineEntry<VibeLeg>> callback) {
    // Forwards to the three-argument overload. The callback receives the single leg entry or the
    // error.
    getJourneyLegUserActivity(activityId, callback, callback);
  }

  /**
   * Retrieve a journey leg activity not connected to a waypoint by the uuid.
   *
   * @param activityId activity id of the journey leg activity
   * @param onSuccess to receive the result on success
   * @param onFailure to receive the result on failure
   */
  @Deprecated(forRemoval = true)
  void getJourneyLegUserActivity(final String activityId,
      final VibeApiSingleCallback<TimelineEntry<VibeLeg>> onSuccess,
      final VibeApiErrorCallback onFailure);

  /**
   * Retrieve all the waypoint activities in the timeline.
   *
   * @param request any timeline request
   * @param callback an API callback for the result
   */
  @Deprecated(forRemoval = true)
  default void getWaypointUserActivities(final TimelineRequest request,
      final VibeApiCallback<List<TimelineEntry<Waypoint>>> callback) {
    // Forwards to the three-argument overload with the callback in both roles. The list passes
    // through unchanged.
    getWaypointUserActivities(request, callback, callback);
  }

  /**
   * Retrieve all the waypoint activities in the timeline.
   *
   * @param request any timeline request
   * @param onSuccess to receive the result on success
   * @param onFailure to receive the result on failure
   */
  @Deprecated(forRemoval = true)
  void getWaypointUserActivities(final TimelineRequest request,
      final VibeApiSingleCallback<List<TimelineEntry<Waypoint>>> onSuccess,
      final VibeApiErrorCallback onFailure);

  /**
   * Retrieve a waypoint activity by the uuid.
   *
   * @param activityId uuid of the activity
   * @param callback an API callback for the result
   */
  @Deprecated(forRemoval = true)
  default void getWaypointUserActivity(final String activityId,
      final VibeApiCallback<TimelineEntry<Waypoint>> callback) {
    // Forwards to the three-argument overload. The callback receives the single waypoint entry or
    // the error.
    getWaypointUserActivity(activityId, callback, callback);
  }

  /**
   * Retrieve a waypoint activity by the uuid.
   *
   * @param activityId uuid of the activity
   * @param onSuccess to receive the result on success
   * @param onFailure to receive the result on failure
   */
  @Deprecated(forRemoval = true)
  void getWaypointUserActivity(final String activityId,
      final VibeApiSingleCallback<TimelineEntry<Waypoint>> onSuccess,
      final VibeApiErrorCallback onFailure);

  /* ------------------------------------------------------------------------------------------ */

  /**
   * Retrieve all the activities in the timeline.
   *
   * @param request A Timeline request.
   * @param onSuccess A callback containing all the timeline entries.
   * @param onFailure A callback with an error.
   */
  void fetchActivities(final TimelineRequest request,
      final VibeApiSingleCallback<List<TimelineItem<? extends TimelineActivity>>> onSuccess,
      final VibeApiErrorCallback onFailure);

  /**
   * Retrieve a specific activity in the timeline.
   *
   * @param activityId uuid of the activity
   * @param onSuccess receiving a {@link TimelineItem} on success
   * @param onFailure receiving an error on failure
   */
  void fetchActivity(final String activityId,
      final VibeApiSingleCallback<TimelineItem<? extends TimelineActivity>> onSuccess,
      final VibeApiErrorCallback onFailure);

  /**
   * Retrieve all the journey leg activities not connected to a waypoint in the timeline.
   *
   * @param request any timeline request
   * @param onSuccess to receive the result on success
   * @param onFailure to receive the result on failure
   */
  void fetchJourneyLegActivities(final TimelineRequest request,
      final VibeApiSingleCallback<List<TimelineItem<VibeLeg>>> onSuccess,
      final VibeApiErrorCallback onFailure);

  /**
   * Retrieve a journey leg activity not connected to a waypoint by the uuid.
   *
   * @param activityId activity id of the journey leg activity
   * @param onSuccess to receive the result on success
   * @param onFailure to receive the result on failure
   */
  void fetchJourneyLegActivity(final String activityId,
      final VibeApiSingleCallback<TimelineItem<VibeLeg>> onSuccess,
      final VibeApiErrorCallback onFailure);

  /**
   * Retrieve all the waypoint activities in the timeline.
   *
   * @param request any timeline request
   * @param onSuccess to receive the result on success
   * @param onFailure to receive the result on failure
   */
  void fetchWaypointActivities(final TimelineRequest request,
      final VibeApiSingleCallback<List<TimelineItem<Waypoint>>> onSuccess,
      final VibeApiErrorCallback onFailure);

  /**
   * Retrieve a waypoint activity by the uuid.
   *
   * @param activityId uuid of the activity
   * @param onSuccess to receive the result on success
   * @param onFailure to receive the result on failure
   */
  void fetchWaypointActivity(final String activityId,
      final VibeApiSingleCallback<TimelineItem<Waypoint>> onSuccess,
      final VibeApiErrorCallback onFailure);
}
