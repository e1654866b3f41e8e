package com.cyletec.vibe;

import android.location.Location;

import com.cyletec.model.api.VibeApiCallback;
import com.cyletec.model.api.VibeApiCompletableCallback;
import com.cyletec.model.api.VibeApiErrorCallback;
import com.cyletec.model.api.VibeApiObserver;
import com.cyletec.model.api.VibeApiSingleCallback;
import com.cyletec.model.domain.assistance.AssistanceState;
import com.cyletec.model.domain.context.ActiveJourneyState;
import com.cyletec.model.domain.context.UserPlaceState;
import com.cyletec.model.domain.context.UserStateInfo;
import com.cyletec.model.domain.context.WaypointRequest;
import com.cyletec.model.domain.journey.VibeJourneyIntent;
import com.cyletec.model.domain.journey.prediction.JourneyPrediction;

import java.util.List;

/**
 * Interface providing methods related to the user's context
 */
public interface Context {
    /**
     * Retrieves a list of possible future journeys, based on intents.
     *
     * @param onSuccess callback for accessing the predicted journeys and for error handling
     * @deprecated Use {@link
     * #fetchJourneyPredictions(VibeApiSingleCallback, VibeApiErrorCallback)} instead.
     */
    @Deprecated(forRemoval = true)
    default void retrieveJourneyPredictions(VibeApiCallback<List<JourneyPrediction>> onSuccess) {
        // The one VibeApiCallback is passed as both success and error callback, which requires it
        // to implement both callback types. There is no null check here: a null onSuccess reaches
        // fetchJourneyPredictions as null in both places.
        fetchJourneyPredictions(onSuccess, onSuccess);
    }

    /**
     * Retrieves a list of possible future journeys, based on intents.
     *
     * @param onError   callback when intent retrieval fails
     * @param onSuccess callback for accessing the predicted journeys
     */
    void fetchJourneyPredictions(VibeApiSingleCallback<List<JourneyPrediction>> onSuccess,
                                 VibeApiErrorCallback onError);

    /**
     * Checks in the user. See {@link #checkIn(WaypointRequest, VibeApiCompletableCallback,
     * VibeApiErrorCallback)} for more details.
     *
     * @param callback callback for successful completion.
     * @param onError  callback for error handling.
     */
    void checkIn(VibeApiCompletableCallback callback, VibeApiErrorCallback onError);

    /**
     * Checks in the user.
     * <p>
     * Once a user has checked in, {@link #checkOut(WaypointRequest, VibeApiCompletableCallback,
     * VibeApiErrorCallback)} must be invoked for check-out as soon as the user has arrived or given
     * up on her journey.
     *
     * @param waypointRequest initial waypoint of the journey
     * @param callback        callback for successful completion.
     * @param onError         callback for error handling.
     */
    void checkIn(WaypointRequest waypointRequest,
                 VibeApiCompletableCallback callback,
                 VibeApiErrorCallback onError);

    /**
     * Checks out the user. See {@link #checkOut(WaypointRequest, VibeApiCompletableCallback,
     * VibeApiErrorCallback)} for more details.
     *
     * @param callback callback for successful completion.
     * @param onError  callback for error handling.
     */
    void checkOut(VibeApiCompletableCallback callback, VibeApiErrorCallback onError);

    /**
     * Checks out the user. See {@link #checkOut(WaypointRequest, VibeApiCompletableCallback,
     * VibeApiErrorCallback)} for more details.
     *
     * @param journeyId       journey id
     * @param waypointRequest an optional destination of the journey. Its type should be {@code
     *                        destination}
     * @param callback        callback for successful completion.
     * @param onError         callback for error handling.
     */
    void checkOut(long journeyId,
                  WaypointRequest waypointRequest,
                  VibeApiCompletableCallback callback,
                  VibeApiErrorCallback onError);

    /**
     * Checks out the user. See {@link #checkOut(WaypointRequest, VibeApiCompletableCallback,
     * VibeApiErrorCallback)} for more details.
     *
     * @param journeyId journey id
     * @param callback  callback for successful completion.
     * @param onError   callback for error handling.
     */
    void checkOut(long journeyId, VibeApiCompletableCallback callback, VibeApiErrorCallback onError);

    /**
     * Checks out the user to indicate completion (or abortion) of the planned trip.
     * <p>
     * This must be invoked once for each {@link #checkIn(WaypointRequest,
     * VibeApiCompletableCallback, VibeApiErrorCallback)} that has been invoked previously.
     *
     * @param waypointRequest an optional destination of the journey. Its type should be {@code
     *                        destination}
     * @param onSuccess       callback for successful completion.
     * @param onError         callback for error handling.
     */
    void checkOut(WaypointRequest waypointRequest,
                  VibeApiCompletableCallback onSuccess,
                  VibeApiErrorCallback onError);

    /**
     * An observer of the {@link AssistanceState} will be called on assistance state changes.
     *
     * @param observer a callback which is called on assistance state changes
     * @deprecated Use {@link #addUserStateObserver(VibeApiObserver)} instead.
     */
    @Deprecated(forRemoval = true)
    void addAssistanceStateObserver(VibeApiObserver<AssistanceState> observer);

    /**
     * Removes the Observer of the {@link AssistanceState}.
     *
     * @param observer The {@link VibeApiObserver} that shall be removed.
     * @deprecated Use {@link #removeUserStateObserver(VibeApiObserver)} instead.
     */
    @Deprecated(forRemoval = true)
    void removeAssistanceStateObserver(VibeApiObserver<AssistanceState> observer);

    /**
     * An observer of the {@link UserPlaceState} will be called on user place state changes.
     *
     * @param observer a callback which is called on user place state changes
     * @deprecated Use {@link #addUserStateObserver(VibeApiObserver)} instead.
     */
    @Deprecated(forRemoval = true)
    void addUserPlaceStateObserver(VibeApiObserver<UserPlaceState> observer);

    /**
     * Removes the Observer of the {@link UserPlaceState}.
     *
     * @param observer The {@link VibeApiObserver} that shall be removed.
     * @deprecated Use {@link #removeUserStateObserver(VibeApiObserver)} instead.
     */
    @Deprecated(forRemoval = true)
    void removeUserPlaceStateObserver(VibeApiObserver<UserPlaceState> observer);

    /**
     * An observer of the {@link Location} will be called on location updates.
     *
     * @param observer a callback which is called on location updates
     * @deprecated Use {@link #addUserStateObserver(VibeApiObserver)} instead.
     */
    @Deprecated(forRemoval = true)
    void addDeviceLocationObserver(VibeApiObserver<Location> observer);

    /**
     * Removes the Observer of the {@link Location}.
     *
     * @param observer The {@link VibeApiObserver} that shall be removed.
     * @deprecated Use {@link #removeUserStateObserver(VibeApiObserver)} instead.
     */
    @Deprecated(forRemoval = true)
    void removeDeviceLocationObserver(VibeApiObserver<Location> observer);

    /**
     * An observer of the {@link ActiveJourneyState} will be called on journey state changes.
     *
     * @param observer a callback which is called on journey state changes
     */
    void addActiveStateObserver(VibeApiObserver<ActiveJourneyState> observer);

    /**
     * Removes the Observer of the {@link ActiveJourneyState}.
     *
     * @param observer The {@link VibeApiObserver} that shall be removed.
     */
    void removeActiveStateObserver(VibeApiObserver<ActiveJourneyState> observer);

    /**
     * An observer of the {@link UserStateInfo} will be called on user state changes.
     *
     * @param observer a callback which is called on user state changes
     */
    void addUserStateObserver(VibeApiObserver<UserStateInfo> observer);

    /**
     * Removes the Observer of the {@link UserStateInfo}.
     *
     * @param observer The {@link VibeApiObserver} that shall be removed.
     */
    void removeUserStateObserver(VibeApiObserver<UserStateInfo> observer);

    /**
     * Add the observer to be notified when the user is checked in.
     *
     * @param observer of checked in state.
     */
    void addUserCheckedInObserver(VibeApiObserver<Boolean> observer);

    /**
     * Removes the user checked in state observer.
     *
     * @param observer The observer that shall be removed.
     */
    void removeUserCheckedInObserver(VibeApiObserver<Boolean> observer);

    /**
     * Fetches a list of journey intents which are applicable during weekdays.
     *
     * @param callback the callback for successful completion. Called with list of {@link
     *                 VibeJourneyIntent}s which are typically used during weekdays.
     * @param onError  the callback for error handling.
     *
     * @deprecated Use {@link #fetchWeekdayJourneyIntents(VibeApiSingleCallback,
     * VibeApiErrorCallback)} instead.
     */
    @Deprecated(forRemoval = true)
    default void fetchWeekDayJourneyIntents(
        VibeApiSingleCallback<List<VibeJourneyIntent>> callback, VibeApiErrorCallback onError) {

        // Forwards unchanged to the method whose name differs only in the case of "Weekday". An
        // implementation needs to provide only fetchWeekdayJourneyIntents; both names then run the
        // same code unless this default is overridden.
        fetchWeekdayJourneyIntents(callback, onError);
    }

    /**
     * Fetches a list of journey intents which are applicable during weekdays.
     *
     * @param callback the callback for successful completion. Called with list of {@link
     *                 VibeJourneyIntent}s which are typically used during weekdays.
     * @param onError  the callback for error handling.
     */
    void fetchWeekdayJourneyIntents(VibeApiSingleCallback<List<VibeJourneyIntent>> callback,
                                    VibeApiErrorCallback onError);

    /**
     * Fetch a list of journey intents which are applicable on weekend.
     *
     * @param callback the callback for successful completion. Called with list of {@link
     *                 VibeJourneyIntent}s which are typically used in a weekend.
     * @param onError  the callback for error handling.
     */
    void fetchWeekendJourneyIntents(VibeApiSingleCallback<List<VibeJourneyIntent>> callback,
                                    VibeApiErrorCallback onError);

    /**
     * Fetch a list of journey intents which are suggested to be the next journey.
     *
     * @param callback the callback for successful completion. Called with list of {@link
     *                 VibeJourneyIntent}s.
     * @param onError  the callback for error handling.
     */
    void fetchNextJourneyIntents(VibeApiSingleCallback<List<VibeJourneyIntent>> callback,
                                 VibeApiErrorCallback onError);
}
