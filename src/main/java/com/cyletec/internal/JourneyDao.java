/*
 * Declares a reactive storage contract in RxJava 3 types: each write returns a Completable that
 * reports only completion or an error, list and count queries return a Single that emits one value
 * or an error, and single-key lookups return a Maybe.
 */
package com.cyletec.internal;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;

import java.time.Instant;
import java.time.LocalDate;
import java.util.Collection;
import java.util.List;

/**
 * Storage access for journeys, legs, intents, bookmarks and their sync time. Lookups by one key
 * return Maybe, so callers must handle an empty completion as well as a value.
 */
public interface JourneyDao {
    Completable deleteJourney(String journeyId);

    Completable saveJourneyDate(String intentId, boolean invalidated, LocalDate date);

    /**
     * Varargs parameters accept zero or more rows, or an array passed directly.
     */
    Completable insertPois(JourneySnapshot... journeys);

    Completable insertPlaces(Journey... intents);

    Completable updatePlaces(List<VibeLegData> legs);

    Completable insertJourneys(BookmarkRow... bookmarks);

    Single<Long> countEvents(RouteLeg leg);

    Completable deleteEvents(List<RouteLeg> legs);

    Maybe<ServiceHolder> findLegById(long id);

    /**
     * Two range queries exist: one over raw long bounds returning holders, one over Instant bounds
     * returning only ids.
     */
    Single<List<SelectionHolder>> findPoisBetween(long start, long end);

    Single<List<String>> findIdsBetween(Instant start, Instant end);

    Single<List<ItemSelection>> findJourneysOn(LocalDate day);

    Single<List<ServiceHolder>> findLegsByIds(Collection<String> ids);

    Single<List<SelectionHolder>> findPoisByIds(List<String> ids);

    Maybe<ItemSelection> findJourney(String intentId);

    Single<List<SelectionHolder>> getAllPois();

    Maybe<ServiceHolder> findLeg(String id);

    Single<List<String>> getAllIds();

    Maybe<SelectionHolder> findPoi(String id);

    Single<List<BookmarkRow>> getAllJourneys();

    /**
     * Maybe rather than Single lets this lookup complete with no value instead of signalling an
     * error.
     */
    Maybe<Long> findLatestTimestamp();

    Completable deleteBefore(long timestamp);

    Single<List<String>> findIdsFor(String key);

    Single<List<ItemSelection>> getAllJourneyDays();

    Single<Integer> countLegs(String bookmarkId);

    Single<List<BookmarkRow>> getActiveJourneys();

    Single<Boolean> hasJourney(String journeyId);
}
