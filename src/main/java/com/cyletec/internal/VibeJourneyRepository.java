package com.cyletec.internal;

import androidx.annotation.NonNull;

import com.cyletec.model.domain.Confidence;
import com.cyletec.model.domain.bookmark.VibeJourneyBookmark;
import com.cyletec.model.domain.journey.VibeJourney;
import com.cyletec.model.domain.journey.VibeJourneyIntent;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;

import java.time.Instant;
import java.time.LocalDate;
import java.util.List;
import java.util.Set;

/**
 * Abstract intent store
 */
public interface VibeJourneyRepository {
    /**
     * All given intents share one confidence. The varargs also allow a call with none.
     */
    @NonNull
    Completable saveIntents(@NonNull Confidence confidence, @NonNull VibeJourneyIntent... intents);

    /**
     * Returned as a set, so each journey id appears at most once.
     */
    @NonNull
    Single<Set<String>> getJourneyIdsBetween(@NonNull Instant from, @NonNull Instant to);

    /**
     * Empty rather than an error when no journey has this id.
     */
    @NonNull
    Maybe<VibeJourney> getJourney(@NonNull String journeyId);

    @NonNull
    Single<Set<String>> getIntentIdsForJourney(@NonNull String journeyId);

    @NonNull
    Completable deleteJourney(@NonNull String journeyId);

    @NonNull
    Completable clearAll();

    @NonNull
    Single<List<VibeJourney>> getAllJourneys();

    @NonNull
    Single<List<VibeJourneyIntent>> getIntentsForDate(@NonNull LocalDate date);

    /**
     * Bounds here are plain longs, unlike the Instant bounds of getJourneyIdsBetween and
     * getBookmarksBetween.
     */
    @NonNull
    Single<List<VibeJourney>> getJourneysInRange(long startTime, long endTime);

    @NonNull
    Completable saveIntent(@NonNull VibeJourneyIntent intent);

    @NonNull
    Maybe<VibeJourneyIntent> getIntent(@NonNull String intentId);

    @NonNull
    Completable saveIntentForDate(@NonNull VibeJourneyIntent intent, @NonNull LocalDate date);

    @NonNull
    Single<VibeJourneyBookmark> addBookmark(@NonNull VibeJourney journey);

    /**
     * Bookmarks are looked up by a numeric id here, but by a string journey id in
     * getBookmarkByJourneyId.
     */
    @NonNull
    Maybe<VibeJourneyBookmark> getBookmark(long id);

    @NonNull
    Maybe<VibeJourneyBookmark> getBookmarkByJourneyId(@NonNull String journeyId);

    @NonNull
    Single<List<VibeJourneyBookmark>> getAllBookmarks();

    @NonNull
    Single<List<VibeJourneyBookmark>> getBookmarksBetween(@NonNull Instant from, @NonNull Instant to);

    @NonNull
    Single<List<VibeJourney>> getJourneysByIds(@NonNull List<String> journeyIds);

    @NonNull
    Single<List<VibeJourneyIntent>> getIntentsByIds(@NonNull List<String> intentIds);

    @NonNull
    Flowable<Long> observeBookmarkCount();

    @NonNull
    Flowable<Long> observeJourneyCount();

    @NonNull
    Single<List<VibeJourneyBookmark>> getBookmarksForJourney(@NonNull VibeJourney journey);
}
