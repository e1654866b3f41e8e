package com.cyletec.vibe;

import com.cyletec.model.api.VibeApiCallback;
import com.cyletec.model.api.VibeApiObserver;
import com.cyletec.model.domain.Confidence;
import com.cyletec.model.domain.journey.VibeJourney;
import com.cyletec.model.domain.journey.VibeJourneyIntent;
import com.cyletec.model.domain.place.UserPlace;
import com.cyletec.model.domain.sidekick.TimelineInitiative;
import com.cyletec.model.domain.sidekick.Voucher;

import java.util.List;

/**
 * Interface providing methods related to Sidekick information
 */
@Deprecated(forRemoval = true)
public interface Sidekick {
    /**
     * Adds an observer for the labels of updated facts.
     *
     * @param observer the observer
     */
    void addFactLabelUpdateObserver(VibeApiObserver<String> observer);

    /**
     * Returns all cached journeys.
     *
     * @param callback callback for the list of {@link VibeJourney} and for error handling.
     */
    void getAllCachedVibeJourneys(VibeApiCallback<List<VibeJourney>> callback);

    /**
     * Returns the cached journey with the given id.
     *
     * @param journeyId the id of the journey
     * @param callback  callback for the {@link VibeJourney} and for error handling.
     */
    void getCachedVibeJourney(String journeyId, VibeApiCallback<VibeJourney> callback);

    /**
     * Returns the timeline initiatives of a place.
     *
     * @param placeId  the id of the place
     * @param callback callback for the list of {@link TimelineInitiative} and for error handling.
     */
    void getTimelineInitiatives(String placeId, VibeApiCallback<List<TimelineInitiative>> callback);

    /**
     * Returns the user places.
     *
     * @param placeId  the id of the place
     * @param callback callback for the list of {@link UserPlace} and for error handling.
     */
    void getUserPlaceFacts(String placeId, VibeApiCallback<List<UserPlace>> callback);

    /**
     * Returns the journey intents of a place.
     *
     * @param placeId  the id of the place
     * @param callback callback for the list of {@link VibeJourneyIntent} and for error handling.
     */
    void getVibeJourneyIntents(String placeId, VibeApiCallback<List<VibeJourneyIntent>> callback);

    /**
     * Returns the journey intents of a place with the given confidence.
     *
     * @param placeId    the id of the place
     * @param confidence the confidence, or null for any confidence
     * @param callback   callback for the list of {@link VibeJourneyIntent} and for error handling.
     */
    void getVibeJourneyIntents(String placeId,
                               Confidence confidence,
                               VibeApiCallback<List<VibeJourneyIntent>> callback);

    /**
     * Returns the journeys of a place.
     *
     * @param placeId  the id of the place
     * @param callback callback for the list of {@link VibeJourney} and for error handling.
     */
    void getVibeJourneys(String placeId, VibeApiCallback<List<VibeJourney>> callback);

    /**
     * Returns the journeys of a place with the given confidence.
     *
     * @param placeId    the id of the place
     * @param confidence the confidence, or null for any confidence
     * @param callback   callback for the list of {@link VibeJourney} and for error handling.
     */
    void getVibeJourneys(String placeId, Confidence confidence, VibeApiCallback<List<VibeJourney>> callback);

    /**
     * Returns the vouchers of a place.
     *
     * @param placeId  the id of the place
     * @param callback callback for the list of {@link Voucher} and for error handling.
     */
    void getVouchers(String placeId, VibeApiCallback<List<Voucher>> callback);

    /**
     * Removes an observer added with {@link #addFactLabelUpdateObserver(VibeApiObserver)}.
     *
     * @param observer the observer
     */
    void removeFactLabelUpdateObserver(VibeApiObserver<String> observer);
}
