package com.cyletec.internal;

import com.cyletec.model.domain.bookmark.Origin;
import com.cyletec.model.domain.bookmark.VibeJourneyIntentBookmark;
import com.cyletec.model.domain.journey.VibeJourneyIntent;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import java.time.LocalDate;
import java.util.Collection;
import java.util.List;

/**
 * Storage for {@link VibeJourneyIntentBookmark}s
 */
@Deprecated(forRemoval = true)
public interface JourneyBookmarkStore {
    /**
     * Persist the bookmark.
     *
     * @param bookmark to be stored
     * @param date     of the bookmark
     * @return {@link Completable} which will post error or complete
     */
    @Deprecated(forRemoval = true)
    Completable saveBookmark(VibeJourneyIntentBookmark bookmark, LocalDate date);

    /**
     * Change a bookmark name
     *
     * @param newName     new name of the bookmark
     * @param bookmarkKey bookmark unique key
     * @return {@link Completable} which will complete or return error
     */
    @Deprecated(forRemoval = true)
    Completable renameBookmark(String newName, String bookmarkKey);

    /**
     * Create a bookmark for the intent.
     *
     * @param intent to add
     * @param origin to add
     * @return {@link Single}
     */
    @Deprecated(forRemoval = true)
    Single<VibeJourneyIntentBookmark> createBookmark(VibeJourneyIntent intent, Origin origin);

    /**
     * Save the given intents
     *
     * @param intents to save
     * @param origin which has been used
     * @return {@link Completable}
     */
    @Deprecated(forRemoval = true)
    Completable saveIntents(Collection<VibeJourneyIntent> intents, Origin origin);

    /**
     * @param date to fetch bookmarks for
     * @return {@link Single} containing bookmarks within the date
     */
    @Deprecated(forRemoval = true)
    Single<List<VibeJourneyIntentBookmark>> getBookmarksFor(LocalDate date);

    /**
     * Fetch all the bookmarks saved
     *
     * @return {@link Single}
     */
    @Deprecated(forRemoval = true)
    Single<List<VibeJourneyIntentBookmark>> getAllBookmarks();

    /**
     * @return {@link Observable} of the amount stored
     */
    @Deprecated(forRemoval = true)
    Observable<Long> observeCount();

    /**
     * Delete the bookmark
     *
     * @param bookmarkKey to delete
     * @return {@link Completable}
     */
    @Deprecated(forRemoval = true)
    Completable deleteBookmark(String bookmarkKey);

    /**
     * @param bookmarkKey to check for
     * @return {@link Maybe} of a bookmark
     */
    @Deprecated(forRemoval = true)
    Maybe<VibeJourneyIntentBookmark> findBookmark(String bookmarkKey);
}
