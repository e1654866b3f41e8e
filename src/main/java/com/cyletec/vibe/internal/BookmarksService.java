/*
 * Serves the Bookmarks interface from two stores: journey bookmarks go through bookmarkApi, and
 * the deprecated journey-intent bookmarks go through journeyIntentApi. Every request method wraps
 * the store's Single or Completable with ApiCallbackUtils. The bookmark-count observers share one
 * ObserverRelay, built in the constructor from bookmarkApi.observeJourneyCount(). The deprecated
 * intent methods take a single VibeApiCallback, which serves directly as the error callback and
 * receives successes through a lambda that skips a null callback.
 */
package com.cyletec.vibe.internal;

import com.cyletec.internal.ApiCallbackUtils;
import com.cyletec.internal.JourneyBookmarkStore;
import com.cyletec.internal.ObserverRelay;
import com.cyletec.internal.VibeJourneyRepository;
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
import com.cyletec.vibe.Bookmarks;

import io.reactivex.rxjava3.core.Single;

import java.util.List;

class BookmarksService implements Bookmarks {

    /**
     * Created once per service, so every add and remove call works on this same relay.
     */
    private final ObserverRelay<Long> bookmarkObservers;
    private final VibeJourneyRepository bookmarkApi;
    private final JourneyBookmarkStore journeyIntentApi;

    BookmarksService(VibeJourneyRepository bookmarkApi, JourneyBookmarkStore journeyIntentApi) {
        this.bookmarkApi = bookmarkApi;
        this.journeyIntentApi = journeyIntentApi;
        // observeJourneyCount() is called here at construction, before any observer exists. The
        // add and remove methods never call bookmarkApi again and go only through this relay.
        this.bookmarkObservers = new ObserverRelay<>(bookmarkApi.observeJourneyCount());
    }

    @Override
    public void createJourneyBookmark(VibeJourney bookmark,
                                      VibeApiSingleCallback<VibeJourneyBookmark> callback,
                                      VibeApiErrorCallback errorCallback) {
        ApiCallbackUtils.subscribeSingle(bookmarkApi.addBookmark(bookmark), callback, errorCallback);
    }

    @Override
    public void fetchJourneyBookmarks(VibeApiSingleCallback<List<VibeJourneyBookmark>> callback,
                                      VibeApiErrorCallback errorCallback) {
        ApiCallbackUtils.subscribeSingle(bookmarkApi.getAllBookmarks(), callback, errorCallback);
    }

    @Override
    public void addJourneyBookmarkObserver(VibeApiObserver<Long> observer) {
        bookmarkObservers.subscribe(observer);
    }

    @Override
    public void removeJourneyBookmarkObserver(VibeApiObserver<Long> observer) {
        bookmarkObservers.unsubscribe(observer);
    }

    @Override
    public void deleteJourneyBookmark(String id,
                                      VibeApiCompletableCallback apiCompletable,
                                      VibeApiErrorCallback errorCallback) {
        ApiCallbackUtils.subscribeCompletable(bookmarkApi.deleteJourney(id), apiCompletable, errorCallback);
    }

    @Override
    public void fetchJourneyBookmark(String bookmarkId,
                                     VibeApiSingleCallback<VibeJourneyBookmark> callback,
                                     VibeApiErrorCallback errorCallback) {
        // Looks up the record with getBookmarkByJourneyId. When nothing matches, the source
        // completes empty and switchIfEmpty turns that into IllegalArgumentException "Unknown
        // bookmark id".
        final Single<VibeJourneyBookmark> error = Single.error(new IllegalArgumentException("Unknown bookmark id"));
        ApiCallbackUtils.subscribeSingle(bookmarkApi.getBookmarkByJourneyId(bookmarkId).switchIfEmpty(error),
                callback, errorCallback);
    }

    @Override
    @Deprecated(forRemoval = true)
    public void replaceVibeJourneyIntents(List<VibeJourneyIntent> intents,
                                          VibeApiCallback<List<VibeJourneyIntentBookmark>> callback) {
        // Saves all intents with Origin.MANUAL and, once that Completable finishes, subscribes to
        // getAllBookmarks(). The callback therefore receives the full stored list, not only the
        // intents passed in. A failed save skips the read.
        var saveIntents = journeyIntentApi.saveIntents(intents, Origin.MANUAL)
                .andThen(journeyIntentApi.getAllBookmarks());
        // Only the success lambda checks for null. The same callback reference, null or not, is
        // what fills the error slot.
        ApiCallbackUtils.subscribeSingle(saveIntents, result -> {
            if (callback != null) {
                callback.onSuccess(result);
            }
        }, callback);
    }

    @Override
    @Deprecated(forRemoval = true)
    public void createVibeJourneyIntentBookmark(VibeJourneyIntent journeyIntent,
                                                VibeApiCallback<VibeJourneyIntentBookmark> callback) {
        // Defaults origin to Origin.MANUAL and reuses the three-argument overload.
        createVibeJourneyIntentBookmark(journeyIntent, Origin.MANUAL, callback);
    }

    @Override
    @Deprecated(forRemoval = true)
    public void createVibeJourneyIntentBookmark(VibeJourneyIntent journeyIntent,
                                                Origin origin,
                                                VibeApiCallback<VibeJourneyIntentBookmark> callback) {
        ApiCallbackUtils.subscribeSingle(journeyIntentApi.createBookmark(journeyIntent, origin), result -> {
            if (callback != null) {
                callback.onSuccess(result);
            }
        }, callback);
    }

    @Override
    @Deprecated(forRemoval = true)
    public void getVibeJourneyIntentBookmark(String id,
                                             VibeApiCallback<VibeJourneyIntentBookmark> callback) {
        final Single<VibeJourneyIntentBookmark> error =
                Single.error(new IllegalArgumentException("Unknown bookmark id"));
        // Follows the same empty-to-error pattern as fetchJourneyBookmark, with findBookmark as
        // the source and the same "Unknown bookmark id" message.
        ApiCallbackUtils.subscribeSingle(journeyIntentApi.findBookmark(id).switchIfEmpty(error),
                result -> {
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }, callback);
    }

    @Override
    @Deprecated(forRemoval = true)
    public void getAllVibeJourneyIntentBookmarks(
            VibeApiCallback<List<VibeJourneyIntentBookmark>> callback) {
        ApiCallbackUtils.subscribeSingle(journeyIntentApi.getAllBookmarks(),
                result -> {
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }, callback);
    }

    @Override
    @Deprecated(forRemoval = true)
    public void deleteVibeJourneyIntentBookmark(String id,
                                                VibeApiCompletableCallback apiCompletable,
                                                VibeApiErrorCallback errorCallback) {
        ApiCallbackUtils.subscribeCompletable(journeyIntentApi.deleteBookmark(id), apiCompletable, errorCallback);
    }

    @Override
    @Deprecated(forRemoval = true)
    public void deleteVibeJourneyIntentBookmark(String id,
                                                String phrase,
                                                VibeApiCompletableCallback apiCompletable,
                                                VibeApiErrorCallback errorCallback) {
        // This overload calls journeyIntentApi.renameBookmark, not deleteBookmark, passing phrase
        // first and id second, which reverses the order of this method's parameters.
        ApiCallbackUtils.subscribeCompletable(journeyIntentApi.renameBookmark(phrase, id),
                apiCompletable, errorCallback);
    }
}
