/*
 * Exposes the Context interface as observer relays plus one-shot requests over internal sensing
 * and journey components. The constructor turns each internal stream into an ObserverRelay,
 * mapping the user-place stream into the public UserPlaceState model on the way. It keeps only
 * checkInApi, intentApi and predictionApi for the request methods. The four checkOut overloads all
 * funnel into checkOutAt, filling a missing waypoint with null and a missing time with 0, while
 * the two checkIn overloads call checkInApi.save with the waypoint or with null. Observer add and
 * remove calls only subscribe to or unsubscribe from the matching relay.
 */
package com.cyletec.vibe.internal;

import android.location.Location;

import com.cyletec.internal.ApiCallbackUtils;
import com.cyletec.internal.JourneyIntentProvider;
import com.cyletec.internal.JourneyStateTracker2;
import com.cyletec.internal.ObserverRelay;
import com.cyletec.internal.PredictionApi;
import com.cyletec.internal.SessionSource;
import com.cyletec.internal.UserActivityStream;
import com.cyletec.internal.UserPlaceRepository;
import com.cyletec.internal.sensing.location.LocationSensor;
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
import com.cyletec.vibe.Context;

import java.util.List;
import java.util.stream.Collectors;

class ContextService implements Context {

    private final UserActivityStream checkInApi;
    private final JourneyIntentProvider intentApi;
    private final PredictionApi predictionApi;

    /**
     * Each relay is final and built once in the constructor, so an observer added at any time
     * attaches to the relay over the stream obtained at construction.
     */
    private final ObserverRelay<Boolean> userCheckedInObservers;
    private final ObserverRelay<ActiveJourneyState> activeJourneyStateObservers;
    @Deprecated(forRemoval = true)
    private final ObserverRelay<AssistanceState> assistanceStateObservers;
    private final ObserverRelay<Location> deviceLocationObservers;
    private final ObserverRelay<UserStateInfo> userStateObservers;
    @Deprecated(forRemoval = true)
    private final ObserverRelay<UserPlaceState> userPlaceStateObservers;

    /**
     * snapshotApi, runtimeApi, userPlaceApi and journeyStateApi are used only here, to obtain
     * streams, and are not kept in fields.
     */
    ContextService(SessionSource snapshotApi, LocationSensor runtimeApi,
                   UserActivityStream checkInApi, JourneyIntentProvider intentApi,
                   UserPlaceRepository userPlaceApi,
                   JourneyStateTracker2 journeyStateApi,
                   PredictionApi predictionApi) {
        this.checkInApi = checkInApi;
        this.intentApi = intentApi;
        this.predictionApi = predictionApi;

        // journeyStateApi feeds two relays, assistance state here and active journey state below,
        // through separate observe calls.
        this.assistanceStateObservers =
                new ObserverRelay<>(journeyStateApi.observeAssistance());
        this.activeJourneyStateObservers = new ObserverRelay<>(journeyStateApi.observeState());
        this.deviceLocationObservers = new ObserverRelay<>(runtimeApi.locationFlow());
        // getSnapshot() is called once, at construction, and its observeStates() stream backs
        // every user-state observer.
        this.userStateObservers = new ObserverRelay<>(snapshotApi.getSnapshot().observeStates());
        // Each internal entry becomes a UserPlaceEntryState: place, score and the at-place flag
        // are copied, and createdAt is converted to epoch milliseconds. Entries are collected in
        // stream order, so the public list keeps the internal order. The name is fully qualified
        // because UserPlaceEntryState is not imported.
        this.userPlaceStateObservers = new ObserverRelay<>(userPlaceApi.observeState()
                .map(internalState -> new UserPlaceState(internalState.getEntryStates().stream()
                        .map(internalEntry -> new com.cyletec.model.domain.context.UserPlaceEntryState(
                                internalEntry.getUserPlace(),
                                internalEntry.getScore(), internalEntry.atUserPlace(),
                                internalEntry.getCreatedAt().toEpochMilli()))
                        .collect(Collectors.toList()))));
        this.userCheckedInObservers = new ObserverRelay<>(checkInApi.observeEnabled());
    }

    @Override
    public void checkOut(WaypointRequest destinationWaypoint,
                         VibeApiCompletableCallback apiCompletable,
                         VibeApiErrorCallback errorCallback) {
        // Without a time, the check-out passes 0. For example, checkOut(waypoint, ok, err) becomes
        // checkInApi.saveAfter(waypoint, 0).
        checkOutAt(destinationWaypoint, 0, apiCompletable, errorCallback);
    }

    @Override
    public void checkOut(VibeApiCompletableCallback apiCompletable,
                         VibeApiErrorCallback errorCallback) {
        // Both the waypoint and the time are absent here, so saveAfter receives (null, 0).
        checkOutAt(null, 0, apiCompletable, errorCallback);
    }

    @Override
    public void checkOut(long checkOutTime, WaypointRequest request,
                         VibeApiCompletableCallback apiCompletable,
                         VibeApiErrorCallback errorCallback) {
        // In this public overload the time comes first, but checkOutAt takes the request first, so
        // the arguments are swapped here.
        checkOutAt(request, checkOutTime, apiCompletable, errorCallback);
    }

    @Override
    public void checkOut(long checkOutTime, VibeApiCompletableCallback apiCompletable,
                         VibeApiErrorCallback errorCallback) {
        checkOutAt(null, checkOutTime, apiCompletable, errorCallback);
    }

    @Override
    public void checkIn(WaypointRequest originWaypoint,
                        VibeApiCompletableCallback apiCompletable,
                        VibeApiErrorCallback errorCallback) {
        ApiCallbackUtils.subscribeCompletable(checkInApi.save(originWaypoint), apiCompletable, errorCallback);
    }

    @Override
    public void checkIn(VibeApiCompletableCallback apiCompletable,
                        VibeApiErrorCallback errorCallback) {
        // A check-in without an origin passes null to the same save call that the waypoint
        // overload uses.
        ApiCallbackUtils.subscribeCompletable(checkInApi.save(null), apiCompletable, errorCallback);
    }

    @Override
    public void addUserStateObserver(VibeApiObserver<UserStateInfo> observer) {
        userStateObservers.subscribe(observer);
    }

    @Override
    public void removeUserStateObserver(VibeApiObserver<UserStateInfo> observer) {
        userStateObservers.unsubscribe(observer);
    }

    @Override
    @Deprecated(forRemoval = true)
    public void addAssistanceStateObserver(VibeApiObserver<AssistanceState> observer) {
        assistanceStateObservers.subscribe(observer);
    }

    @Override
    @Deprecated(forRemoval = true)
    public void removeAssistanceStateObserver(VibeApiObserver<AssistanceState> observer) {
        assistanceStateObservers.unsubscribe(observer);
    }

    @Override
    public void addActiveStateObserver(VibeApiObserver<ActiveJourneyState> observer) {
        activeJourneyStateObservers.subscribe(observer);
    }

    @Override
    public void removeActiveStateObserver(VibeApiObserver<ActiveJourneyState> observer) {
        activeJourneyStateObservers.unsubscribe(observer);
    }

    @Override
    @Deprecated(forRemoval = true)
    public void addUserPlaceStateObserver(VibeApiObserver<UserPlaceState> observer) {
        userPlaceStateObservers.subscribe(observer);
    }

    @Override
    @Deprecated(forRemoval = true)
    public void removeUserPlaceStateObserver(VibeApiObserver<UserPlaceState> observer) {
        userPlaceStateObservers.unsubscribe(observer);
    }

    @Override
    public void addDeviceLocationObserver(VibeApiObserver<Location> observer) {
        deviceLocationObservers.subscribe(observer);
    }

    @Override
    public void removeDeviceLocationObserver(VibeApiObserver<Location> observer) {
        deviceLocationObservers.unsubscribe(observer);
    }

    @Override
    public void addUserCheckedInObserver(VibeApiObserver<Boolean> observer) {
        userCheckedInObservers.subscribe(observer);
    }

    @Override
    public void removeUserCheckedInObserver(VibeApiObserver<Boolean> observer) {
        userCheckedInObservers.unsubscribe(observer);
    }

    @Override
    public void fetchNextJourneyIntents(VibeApiSingleCallback<List<VibeJourneyIntent>> callback,
                                        VibeApiErrorCallback errorCallback) {
        ApiCallbackUtils.subscribeSingle(intentApi.getPendingIntents(), callback, errorCallback);
    }

    @Override
    public void fetchWeekdayJourneyIntents(VibeApiSingleCallback<List<VibeJourneyIntent>> callback,
                                           VibeApiErrorCallback errorCallback) {
        // Weekday intents are read with getCompletedIntents(), weekend intents below with
        // getIntents(), and next intents above with getPendingIntents().
        ApiCallbackUtils.subscribeSingle(intentApi.getCompletedIntents(), callback, errorCallback);
    }

    @Override
    public void fetchWeekendJourneyIntents(VibeApiSingleCallback<List<VibeJourneyIntent>> callback,
                                           VibeApiErrorCallback errorCallback) {
        ApiCallbackUtils.subscribeSingle(intentApi.getIntents(), callback, errorCallback);
    }

    @Override
    public void fetchJourneyPredictions(VibeApiSingleCallback<List<JourneyPrediction>> callback,
                                        VibeApiErrorCallback errorCallback) {
        ApiCallbackUtils.subscribeSingle(predictionApi.getPredictions(), callback, errorCallback);
    }

    /**
     * Every checkOut overload runs through this method, so how check-out is saved can be changed
     * here alone.
     */
    private void checkOutAt(WaypointRequest request, long time,
                            VibeApiCompletableCallback apiCompletable,
                            VibeApiErrorCallback errorCallback) {
        // saveAfter receives the request and time unchanged. No default is applied beyond the null
        // and 0 that the overloads pass in.
        ApiCallbackUtils.subscribeCompletable(checkInApi.saveAfter(request, time), apiCompletable, errorCallback);
    }
}
