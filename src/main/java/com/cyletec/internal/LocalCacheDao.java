/*
 * Deprecated persistence contract for journey data. It finds and lists journey states and feed
 * items, inserts and removes them, looks up stop ids by station and timestamp, and clears
 * everything. Every method except deleteJourney, which returns nothing, returns an RxJava type.
 */
package com.cyletec.internal;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;

import java.util.Collection;
import java.util.List;

@Deprecated
public interface LocalCacheDao {
    @Deprecated
    void deleteJourney(String journeyId);

    @Deprecated
    Maybe<JourneyState> findEntry(String journeyId);

    @Deprecated
    Maybe<FeedItem2> findJourney(String journeyId);

    @Deprecated
    Single<List<JourneyState>> getAllEntries();

    @Deprecated
    Single<List<FeedItem2>> getAllJourneys();

    @Deprecated
    Single<List<Long>> findStopIds(String station, long timestamp);

    @Deprecated
    Completable insertEntries(Collection<VibeJourneyDraft> entries);

    @Deprecated
    Completable removeEntries(FeedGroup2... journeyGroups);

    @Deprecated
    Completable insertJourneys(List<FeedItem2> journeys);

    @Deprecated
    Completable deleteAll();

    @Deprecated
    Completable clearAll();
}
