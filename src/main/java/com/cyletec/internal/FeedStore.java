package com.cyletec.internal;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;

import java.time.Instant;
import java.util.List;

/**
 * Stores feed journeys, component holders, voucher images keyed by offer id and the last-seen
 * time. A sync marks every stored entry in beginSync, stores the fetched ones again, and removes
 * the entries still marked in endSync.
 */
public interface FeedStore {

    Single<List<JourneyInfo>> getFeed();

    Single<List<JourneyInfo>> findJourneysByActionType(final ActionType... actionType);

    Single<List<JourneyInfo>> getJourneysFor(final String communityId);

    /**
     * Takes a list of action ids and returns the holders found for them.
     */
    Single<List<ComponentHolder>> findAllByIds(final List<String> actionId);

    Maybe<Instant> getLastSeen();

    Maybe<ComponentHolder> getComponentHolder(String actionId);

    /**
     * The voucher image stored for the given offer.
     */
    Maybe<TimestampedBytes> findByKey(final String offerId);

    Maybe<Instant> findLatestBefore(Instant before);

    Completable markSeen(Instant instant);

    Completable insertJourney(JourneyInfo... snapshots);

    Completable setNoteTime(String actionId, Instant time);

    Completable setNote(String actionId, LinkType note);

    Completable insertBytes(TimestampedBytes... args);

    Completable insertInfoNudges(NudgeCampaignContent... args);

    Completable insertOfferNudges(CampaignNudge... args);

    Completable deleteStale(Instant instant);

    Completable deleteAllFor(String actionId);

    Completable beginSync();

    Completable deleteBefore(Instant startOfTheDay);

    Completable endSync();
}
