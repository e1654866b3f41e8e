package com.cyletec.internal;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;

import java.time.Instant;
import java.util.List;

/**
 * Stores feed journeys, component holders, byte payloads keyed by URL and the last-seen time.
 */
public interface FeedStore {

    Single<List<JourneyInfo>> getFeed();

    Single<List<JourneyInfo>> findJourneysByActionType(final ActionType... actionType);

    Single<List<JourneyInfo>> getJourneysFor(final String journeyId);

    /**
     * Takes a list of action ids and returns the holders found for them.
     */
    Single<List<ComponentHolder>> findComponentHolders(final List<String> actionId);

    Maybe<Instant> getLastSeen();

    Maybe<ComponentHolder> getComponentHolder(String actionId);

    /**
     * Cached bytes are looked up by their URL.
     */
    Maybe<TimestampedBytes> getBytes(final String url);

    Maybe<Instant> findLatestBefore(Instant before);

    Completable markSeen(Instant instant);

    Completable insertJourneys(JourneyInfo... snapshots);

    Completable setNoteTime(String actionId, Instant time);

    Completable setNote(String actionId, LinkType note);

    Completable insertBytes(TimestampedBytes... args);

    Completable insertNudgeCampaigns(NudgeCampaignContent... args);

    Completable insertCampaignNudges(CampaignNudge... args);

    Completable deleteOlderThan(Instant instant);

    Completable deleteItem(String actionId);

    Completable deleteAll();

    Completable deleteBefore(Instant startOfTheDay);

    Completable clearAll();
}
