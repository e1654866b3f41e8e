package com.cyletec.internal;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;

import java.time.Instant;
import java.time.LocalDate;
import java.util.Collection;
import java.util.List;

/**
 * Storage access for journeys, legs, POIs, bookmarks and snapshots. Lookups by one key return
 * Maybe, so callers must handle an empty completion as well as a value.
 */
public interface JourneyDao {
    Completable deleteJourney(String journeyId);

    Completable updateJourneyStatus(String journeyId, boolean flag, LocalDate date);

    Completable savePois(PoiEntity... pois);

    Completable saveLegs(VibeLegData... legs);

    Completable saveBookmarks(BookmarkRow... bookmarks);

    Maybe<ServiceHolder> findLegById(long id);

    Single<List<SelectionHolder>> findPoisBetween(long start, long end);

    Single<Long> saveSnapshot(JourneySnapshot snapshot);

    Single<List<String>> findIdsBetween(Instant start, Instant end);

    Single<List<ItemSelection>> findJourneysOn(LocalDate day);

    Single<List<ServiceHolder>> findLegsByIds(Collection<String> ids);

    Single<List<SelectionHolder>> findPoisByIds(List<String> ids);

    Completable deleteById(long id);

    Completable updateSnapshots(List<JourneySnapshot> snapshots);

    Maybe<ItemSelection> findJourney(String journeyId);

    Single<List<SelectionHolder>> getAllPois();

    Completable updateJourneyDetails(List<JourneyDetail> details);

    Maybe<ServiceHolder> findLeg(String id);

    Single<List<String>> getAllIds();

    Maybe<SelectionHolder> findPoi(String id);

    Single<List<BookmarkRow>> getAllBookmarks();

    /**
     * A Maybe, so the result can complete with no timestamp; callers must not assume one exists.
     */
    Maybe<Long> findLatestTimestamp();

    Single<List<String>> findIdsFor(String key);

    Single<List<ItemSelection>> getAllJourneys();

    Single<Integer> countLegs(String journeyId);

    Single<List<BookmarkRow>> getActiveBookmarks();

    Single<Boolean> existsJourney(String journeyId);
}
