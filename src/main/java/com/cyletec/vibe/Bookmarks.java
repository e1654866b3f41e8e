package com.cyletec.vibe;

import com.cyletec.model.api.VibeApiCallback;
import com.cyletec.model.api.VibeApiCompletableCallback;
import com.cyletec.model.api.VibeApiErrorCallback;
import com.cyletec.model.api.VibeApiObserver;
import com.cyletec.model.api.VibeApiSingleCallback;
import com.cyletec.model.domain.bookmark.Origin;
import com.cyletec.model.domain.bookmark.VibeJourneyBookmark;
import com.cyletec.model.domain.bookmark.VibeJourneyIntentBookmark;
import com.cyletec.model.domain.journey.VibeJourney;
import com.cyletec.model.domain.journey.VibeJourneyIntent;

import java.util.List;

/**
 * Journey bookmark operations. The deprecated intent-bookmark methods and the older "Vibe"-named
 * journey methods sit next to the current ones. The default methods only adapt old signatures to
 * deleteJourneyBookmark, fetchJourneyBookmarks, fetchJourneyBookmark and createJourneyBookmark.
 * Observers of new journey bookmarks receive a Long value.
 */
public interface Bookmarks {

    /**
     * Removes a journey bookmark from the backend.
     *
     * @param bookmarkID the bookmark id..
     * @param callback   The completion callback.
     * @param onError    The error callback.
     * @deprecated Use {@link #deleteJourneyBookmark(String, VibeApiCompletableCallback,
     * VibeApiErrorCallback)} instead
     */
    @Deprecated(forRemoval = true)
    default void deleteVibeJourneyBookmark(String bookmarkID,
                                           VibeApiCompletableCallback callback,
                                           VibeApiErrorCallback onError) {
        // Forwards all three arguments unchanged, so this name behaves exactly like
        // deleteJourneyBookmark.
        deleteJourneyBookmark(bookmarkID, callback, onError);
    }

    /**
     * Removes a journey bookmark from the backend.
     *
     * @param journeyBookmark object containing a bookmark id.
     * @param callback        The completion callback.
     * @param onError         The error callback.
     *
     * @see Bookmarks#deleteJourneyBookmark(String, VibeApiCompletableCallback, VibeApiErrorCallback)
     * @deprecated Use {@link #deleteJourneyBookmark(String, VibeApiCompletableCallback,
     * VibeApiErrorCallback)} instead
     */
    @Deprecated(forRemoval = true)
    default void deleteVibeJourneyBookmark(VibeJourneyBookmark journeyBookmark,
                                           VibeApiCompletableCallback callback,
                                           VibeApiErrorCallback onError) {
        // Only the id of the passed bookmark is used. A null journeyBookmark throws
        // NullPointerException here, before the delegate runs, so neither callback is called.
        deleteJourneyBookmark(journeyBookmark.getId(), callback, onError);
    }

    /**
     * Removes a journey bookmark from the backend.
     *
     * @param bookmarkID the bookmark id..
     * @param callback   The completion callback.
     * @param onError    The error callback.
     */
    void deleteJourneyBookmark(String bookmarkID,
                               VibeApiCompletableCallback callback,
                               VibeApiErrorCallback onError);

    /**
     * Removes the journey intent bookmark with the given id from the backend.
     *
     * @param bookmarkId any bookmark id.
     * @param callback   The completion callback.
     * @param onError    The error callback.
     *
     * @deprecated
     */
    @Deprecated(forRemoval = true)
    void deleteVibeJourneyIntentBookmark(String bookmarkId,
                                         VibeApiCompletableCallback callback,
                                         VibeApiErrorCallback onError);

    /**
     * Removes a journey intent bookmark from the backend that is linked to the given label and
     * type.
     *
     * @param type     bookmark type
     * @param label    bookmark label
     * @param callback The completion callback.
     * @param onError  The error callback.
     *
     * @see #deleteVibeJourneyIntentBookmark(String, VibeApiCompletableCallback,
     * VibeApiErrorCallback)
     * @deprecated
     */
    @Deprecated(forRemoval = true)
    void deleteVibeJourneyIntentBookmark(String type,
                                         String label,
                                         VibeApiCompletableCallback callback,
                                         VibeApiErrorCallback onError);

    /**
     * Returns all journey bookmarks which are associated with the current user.
     *
     * @param onSuccess callback for successful completion and error handling.
     *
     * @deprecated Use {@link #fetchJourneyBookmarks(VibeApiSingleCallback, VibeApiErrorCallback)}
     * instead
     */
    @Deprecated(forRemoval = true)
    default void getAllVibeJourneyBookmarks(VibeApiCallback<List<VibeJourneyBookmark>> onSuccess) {
        // A null onSuccess becomes an empty lambda for the success slot, while null is passed as
        // the error callback. A non-null VibeApiCallback serves as both, so one object receives
        // either the list or the error.
        fetchJourneyBookmarks(
            onSuccess == null ? (bookmarks -> {
            }) : onSuccess,
            onSuccess);
    }

    /**
     * Returns all journey bookmarks which are associated with the current user.
     *
     * @param onSuccess callback for successful completion.
     * @param onError   Optional error callback.
     */
    void fetchJourneyBookmarks(VibeApiSingleCallback<List<VibeJourneyBookmark>> onSuccess,
                               VibeApiErrorCallback onError);

    /**
     * Returns the journey bookmark with the given id.
     *
     * @param onSuccess callback for successful completion and error handling.
     *
     * @deprecated Use {@link #fetchJourneyBookmark(String, VibeApiSingleCallback,
     * VibeApiErrorCallback)} instead.
     */
    @Deprecated(forRemoval = true)
    default void getVibeJourneyBookmark(String journeyBookmarkId,
                                        VibeApiCallback<VibeJourneyBookmark> onSuccess) {
        // Same adaptation as getAllVibeJourneyBookmarks: the id is forwarded as given, and a null
        // onSuccess leaves a no-op for success and null for error.
        fetchJourneyBookmark(
            journeyBookmarkId,
            onSuccess == null ? (bookmark -> {
            }) : onSuccess,
            onSuccess);
    }

    /**
     * Returns the journey bookmark with the given id.
     *
     * @param onSuccess callback for successful completion.
     * @param onError   Optional error callback.
     */
    void fetchJourneyBookmark(String journeyBookmarkId,
                              VibeApiSingleCallback<VibeJourneyBookmark> onSuccess,
                              VibeApiErrorCallback onError);

    /**
     * Updates a journey intent bookmark object of the backend with the given journeyIntent. If no
     * journey intent with the given properties exists at the backend, a new object is created.
     *
     * @param journeyIntent the jourey intent
     * @param onSuccess     callback for successful completion and error handling.
     *
     * @deprecated Use {@link #createJourneyBookmark(VibeJourney, VibeApiSingleCallback,
     * VibeApiErrorCallback)} instead.
     */
    @Deprecated(forRemoval = true)
    void createVibeJourneyIntentBookmark(VibeJourneyIntent journeyIntent,
                                         VibeApiCallback<VibeJourneyIntentBookmark> onSuccess);

    /**
     * Updates a journey intent bookmark object of the backend with the given journeyIntent. If no
     * journey intent with the given properties exists at the backend, a new object is created.
     *
     * @param vibeJourneyIntent the jourey intent
     * @param origin            the origin of the bookmark.
     * @param onSuccess         callback for successful completion and error handling.
     *
     * @deprecated Use {@link #createJourneyBookmark(VibeJourney, VibeApiSingleCallback,
     * VibeApiErrorCallback)} instead.
     */
    @Deprecated(forRemoval = true)
    void createVibeJourneyIntentBookmark(VibeJourneyIntent vibeJourneyIntent,
                                         Origin origin,
                                         VibeApiCallback<VibeJourneyIntentBookmark> onSuccess);

    /**
     * This method resets the journey intents sent to the backend by the client.
     * <p>
     * All previously stored journey intent bookmarks are removed and replaced by the
     * journeyIntents given as a parameter.
     *
     * @param journeyIntents the journey intents
     * @param onSuccess      callback for successful completion and error handling.
     *
     * @deprecated Use {@link #createJourneyBookmark(VibeJourney, VibeApiSingleCallback,
     * VibeApiErrorCallback)} instead.
     */
    @Deprecated(forRemoval = true)
    void replaceVibeJourneyIntents(List<VibeJourneyIntent> journeyIntents,
                                   VibeApiCallback<List<VibeJourneyIntentBookmark>> onSuccess);

    /**
     * Returns all journey intent bookmarks which are associated with the current user.
     *
     * @param onSuccess callback for successful completion and error handling.
     *
     * @deprecated
     */
    @Deprecated(forRemoval = true)
    void getAllVibeJourneyIntentBookmarks(
        VibeApiCallback<List<VibeJourneyIntentBookmark>> onSuccess);

    /**
     * Returns metadata of an intent bookmark.
     *
     * @param bookmarkId bookmark ID
     * @param onSuccess  callback for successful completion and error handling.
     *
     * @deprecated
     */
    @Deprecated(forRemoval = true)
    void getVibeJourneyIntentBookmark(String bookmarkId,
                                      VibeApiCallback<VibeJourneyIntentBookmark> onSuccess);

    /**
     * Creates a journey bookmark for the given journey, which can be retrieved later via {@link
     * #fetchJourneyBookmark(String, VibeApiSingleCallback, VibeApiErrorCallback)}.
     */
    void createJourneyBookmark(VibeJourney journey,
                               VibeApiSingleCallback<VibeJourneyBookmark> callback,
                               VibeApiErrorCallback errCallback);

    /**
     * Creates a journey bookmark for the given journey, which can be retrieved later via {@link
     * #fetchJourneyBookmark(String, VibeApiSingleCallback, VibeApiErrorCallback)}.
     *
     * @deprecated Use {@link #createJourneyBookmark(VibeJourney, VibeApiSingleCallback,
     * VibeApiErrorCallback)} instead.
     */
    @Deprecated(forRemoval = true)
    default void createVibeJourneyBookmark(VibeJourney journey,
                                           VibeApiCallback<VibeJourneyBookmark> callback) {
        // A null callback becomes a no-op success lambda and null for errors; otherwise the one
        // VibeApiCallback handles both outcomes of createJourneyBookmark.
        createJourneyBookmark(
            journey,
            callback == null ? (bookmark -> {
            }) : callback,
            callback);
    }

    /**
     * Gets called when a new journey bookmark was successfully created.
     * @param observer the observer.
     */
    void addJourneyBookmarkObserver(VibeApiObserver<Long> observer);

    /**
     * Removes the added journey bookmark observer.
     * @param observer the observer.
     */
    void removeJourneyBookmarkObserver(VibeApiObserver<Long> observer);
}
