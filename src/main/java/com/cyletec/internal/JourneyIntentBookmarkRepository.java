/*
 * Keeps journey-intent bookmarks consistent across a bookmark API (localStore), a record store
 * (remoteStore) and an intent store (confidenceStore). Each read first runs syncPendingChanges,
 * which either moves API bookmarks into the stores and writes a marker record, or replays
 * deletions through syncAllBookmarks. The read then joins stored records with their intents.
 * Writes that touch several stores go through taskQueue, and one shared table-change stream feeds
 * observeCount.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.bookmark.Origin;
import com.cyletec.model.domain.bookmark.VibeJourneyIntentBookmark;
import com.cyletec.model.domain.journey.VibeJourneyIntent;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.time.LocalDate;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import retrofit2.HttpException;

@Deprecated(forRemoval = true)
public class JourneyIntentBookmarkRepository implements JourneyBookmarkStore {
    private final JourneyBookmarkApi localStore;
    private final JourneyStore remoteStore;
    private final VibeJourneyRepository confidenceStore;
    private final CompletableTask taskQueue;
    private final Flowable<Long> changeEvents;

    public JourneyIntentBookmarkRepository(JourneyBookmarkApi journeyBookmark,
            JourneyStore journeyRecords,
            VibeJourneyRepository confidenceProvider,
            CompletableTask completableQueue,
            CountSource countProvider) {
        localStore = journeyBookmark;
        remoteStore = journeyRecords;
        confidenceStore = confidenceProvider;
        taskQueue = completableQueue;
        // Observes both tables once for all subscribers. replay(1) gives late subscribers the last
        // value, refCount(1) drops the observation when none remain, and LATEST discards values a
        // slow consumer has not taken.
        changeEvents = Flowable.<Long>create(emitter -> emitter.setDisposable(countProvider.observeTables(
                        "journey_intent", "journey_intent_bookmark")
                        .subscribeOn(Schedulers.io())
                        .subscribe(emitter::onNext, emitter::onError)),
                BackpressureStrategy.LATEST).replay(1).refCount(1);
    }

    @Deprecated(forRemoval = true)
    private Completable uploadPendingBookmarks() {
        // Fetches the API bookmarks and, for each one, saves its intent before passing a
        // BookmarkDraft of bookmark id, intent id and origin to remoteStore.deleteRecords. The
        // first failure fails the whole completable.
        return localStore.getIntentBookmarks()
                .map(IntentBookmarkList::getBookmarks)
                .flatMapObservable(Observable::fromIterable)
                .flatMapCompletable(bookmark -> confidenceStore
                        .saveIntent(bookmark.getIntent())
                        .andThen(remoteStore.deleteRecords(new BookmarkDraft(bookmark.getId(),
                                bookmark.getIntent().getId(), bookmark.getOrigin()))));
    }

    @Override
    @Deprecated(forRemoval = true)
    public final Observable<Long> observeCount() {
        final long debounceTime = TimeUnit.SECONDS.toMillis(1);
        // Change events are debounced by 500 ms, so a burst yields only its last value. scan keeps
        // the previous value while next minus previous is under 1000: with previous 5000, a next
        // of 5400 stays 5000, while 6200 replaces it. distinctUntilChanged then drops repeats.
        return Observable.merge(confidenceStore.observeJourneyCount().toObservable(),
                changeEvents.debounce(500L, TimeUnit.MILLISECONDS).toObservable()).scan((lastUpdate, next) -> next
                        - lastUpdate < debounceTime ? lastUpdate : next)
                .distinctUntilChanged();
    }

    @Deprecated(forRemoval = true)
    private Completable removeIntentBookmark(String bookmarkId) {
        // A 404 from the API counts as success, so the record is still removed when the bookmark
        // is already gone. Other errors propagate and skip the record removal.
        return localStore.deleteIntentBookmark(bookmarkId)
                .onErrorResumeNext(e -> e instanceof HttpException
                        && ((HttpException) e).code() == 404 ? Single.just(BaseRecord.DEFAULT)
                        : Single.error(e))
                .flatMapCompletable(response -> remoteStore.deleteRecord(bookmarkId));
    }

    @Override
    @Deprecated(forRemoval = true)
    public final Completable saveBookmark(VibeJourneyIntentBookmark bookmark, LocalDate before) {
        // Only the bookmark id is used here, and the call is subscribed on the io scheduler.
        return remoteStore.deleteBefore(true, before, bookmark.getId())
                .subscribeOn(Schedulers.io());
    }

    @Deprecated(forRemoval = true)
    private VibeJourneyIntentBookmark toBookmark(BookmarkDraft tuple, VibeJourneyIntent intent) {
        return new VibeJourneyIntentBookmark(tuple.getLabel(), tuple.getOrigin(), intent);
    }

    @Deprecated(forRemoval = true)
    private Completable syncAllBookmarks() {
        // Calls removeIntentBookmark with the label of every stored id record. defer delays each
        // call until flatMap subscribes to it, and onErrorComplete turns any failure into
        // completion.
        return remoteStore.getAllIds()
                .flatMapCompletable(records -> Observable.fromIterable(records)
                        .flatMapCompletable(tuple -> Completable.defer(() -> removeIntentBookmark(
                                tuple.getLabel()))))
                .onErrorComplete();
    }

    @Override
    @Deprecated(forRemoval = true)
    public final Maybe<VibeJourneyIntentBookmark> findBookmark(String bookmarkId) {
        // Completes empty when no record exists for the id or its intent is not found; a failing
        // sync fails the lookup.
        return syncPendingChanges()
                .andThen(remoteStore.getRecord(bookmarkId))
                .flatMap(tuple -> confidenceStore.getIntent(tuple.getAddress()),
                        this::toBookmark);
    }

    private CompletableSource storeBookmark(VibeJourneyIntentBookmark bookmark) {
        // Writes the same draft as uploadPendingBookmarks, but saves the intent together with its
        // confidence.
        return confidenceStore.saveIntents(bookmark.getIntent().getConfidence(), bookmark.getIntent())
                .andThen(remoteStore.deleteRecords(new BookmarkDraft(bookmark.getId(),
                        bookmark.getIntent().getId(), bookmark.getOrigin())));
    }

    @Deprecated(forRemoval = true)
    private Completable syncPendingChanges() {
        // When the key record exists, the API bookmarks are processed and a marker stamped with
        // the current time is inserted only if that succeeds. Otherwise syncAllBookmarks runs,
        // which swallows its own errors.
        return remoteStore.hasRecord("journey_intent_bookmarks")
                .flatMapCompletable(hasArchive -> {
                    if (hasArchive) {
                        return uploadPendingBookmarks().andThen(remoteStore.insertRecords(
                                new JourneyRecordRef(System.currentTimeMillis())));
                    }

                    return syncAllBookmarks();
                });
    }

    @Override
    @Deprecated(forRemoval = true)
    public final Completable renameBookmark(String bookmarkId, String label) {
        // The record found for the id and label supplies the label handed to deleteBookmark.
        return remoteStore.getRecordForDate(bookmarkId, label)
                .flatMapCompletable(tuple -> deleteBookmark(tuple.getLabel()));
    }

    @Override
    @Deprecated(forRemoval = true)
    public final Completable saveIntents(Collection<VibeJourneyIntent> intents, Origin origin) {
        // The id list is built when taskQueue runs the supplier, not when saveIntents is called.
        // After matching records are deleted, the remaining addresses decide for each intent: with
        // stored [A] and intents A and B, A is saved and B gets a new bookmark. syncAllBookmarks
        // runs only after the queued work completes.
        return taskQueue.fromSupplier(() -> {
                    List<String> ids = intents.stream()
                            .map(VibeJourneyIntent::getId)
                            .collect(Collectors.toList());
                    return remoteStore.deleteByIds(ids)
                            .andThen(
                                    remoteStore.getAllRecords()
                                            .flatMapObservable(Observable::fromIterable)
                                            .map(BookmarkDraft::getAddress)
                                            .toList()
                            ).flatMapCompletable(persistedIds -> Observable.fromIterable(intents)
                                    .flatMapCompletable(intent -> Completable.defer(() -> {
                                        if (persistedIds.contains(intent.getId())) {
                                            return confidenceStore
                                                    .saveIntent(
                                                            intent);
                                        } else {
                                            return createBookmark(intent, origin)
                                                    .ignoreElement();
                                        }
                                    })));
                }).andThen(syncAllBookmarks());
    }

    @Override
    @Deprecated(forRemoval = true)
    public final Single<VibeJourneyIntentBookmark> createBookmark(VibeJourneyIntent intent,
            Origin origin) {
        // The bookmark is posted with an empty label, and the converted response is emitted only
        // after storeBookmark finishes in taskQueue.
        return localStore.createIntentBookmark(
                new VibeJourneyIntentBookmark("", origin, intent))
                .map(IntentBookmarkResponse::toBookmark)
                .flatMap(bookmark -> taskQueue.fromSupplier(() -> storeBookmark(
                        bookmark)).andThen(Single.just(bookmark)));
    }

    @Override
    @Deprecated(forRemoval = true)
    public final Single<List<VibeJourneyIntentBookmark>> getBookmarksFor(LocalDate date) {
        // Records whose intent is missing are dropped. flatMapMaybe emits in completion order, so
        // the list order may differ from the record order.
        return syncPendingChanges()
                .andThen(remoteStore.getRecordsForDate(date))
                .subscribeOn(Schedulers.io())
                .flatMapObservable(Observable::fromIterable)
                .flatMapMaybe(tuple -> Maybe.just(tuple).flatMap(
                        __ -> confidenceStore.getIntent(tuple.getAddress()),
                        this::toBookmark))
                .toList();
    }

    @Override
    @Deprecated(forRemoval = true)
    public final Completable deleteBookmark(String bookmarkId) {
        // With a count of zero nothing is called. Otherwise the API delete and the follow-up sync
        // run, and any error is swallowed so the caller sees completion.
        return remoteStore.countForDate(bookmarkId)
                .filter(count -> count > 0)
                .flatMapCompletable(count -> removeIntentBookmark(bookmarkId)
                        .andThen(Completable.defer(this::syncAllBookmarks))
                        .doOnError(error -> { })
                        .onErrorComplete());
    }

    @Override
    @Deprecated(forRemoval = true)
    public final Single<List<VibeJourneyIntentBookmark>> getAllBookmarks() {
        // Performs the same join as getBookmarksFor, over all records instead of one date.
        return syncPendingChanges()
                .andThen(remoteStore.getAllRecords())
                .subscribeOn(Schedulers.io())
                .flatMapObservable(Observable::fromIterable)
                .flatMapMaybe(tuple -> Maybe.just(tuple).flatMap(
                        __ -> confidenceStore.getIntent(tuple.getAddress()),
                        this::toBookmark))
                .toList();
    }
}
