/*
 * Decides when profile data and the session may be refreshed, based on the time since the last
 * session and a configured minimum upload interval. syncSince works out the remaining wait,
 * optionally capped by a deadline, and enqueues a one-shot upload with that delay. When no wait
 * remains and the config allows it, syncSince also starts a sync in memory at once. sync runs at
 * most one shared operation at a time: when the sync is due or forced, it clears the cache and
 * then the session, and concurrent callers join the running operation.
 */
package com.cyletec.internal;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.time.Instant;

public class SyncManager implements SyncScheduler {
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final SessionProvider profileApi;
    private final KeyValueStore timeSource;
    private final CacheCleaner profileStore;
    private final WorkScheduler reminderScheduler;
    private final Clock clock;

    /**
     * The shared sync in progress, or null when none is. It is read and written only while holding
     * this object's monitor.
     */
    private Completable cachedSync;

    public SyncManager(SessionProvider sessionProvider,
                       KeyValueStore localDataStore,
                       CacheCleaner profileProvider,
                       WorkScheduler syncScheduler,
                       Clock clock) {
        this.profileApi = sessionProvider;
        this.timeSource = localDataStore;
        this.profileStore = profileProvider;
        this.reminderScheduler = syncScheduler;
        this.clock = clock;
    }

    @Override
    public final Completable syncSince(Instant maximumWait) {
        // Loads the config, computes the wait until the next allowed upload and, if maximumWait is
        // given, caps the wait at the time left until that deadline. A one-shot upload is always
        // enqueued with the resulting delay, even when the delay is zero or negative.
        return timeSource.load()
                .flatMapCompletable(beaconConfig -> computeDelay(beaconConfig)
                        .flatMap(delay -> Single.<Long>create(emitter -> {
                            if (maximumWait == null) {
                                emitter.onSuccess(delay);
                            } else {
                                // Negative once the deadline has passed, which makes the capped
                                // delay negative and takes the immediate path. With a delay of
                                // 60000 ms and a deadline 10 s away, the result is 10000.
                                long maxDelay = maximumWait.toEpochMilli() - clock.getEpochMillis();
                                emitter.onSuccess(Math.min(delay, maxDelay));
                            }
                        }))
                        .flatMapCompletable(delay -> Completable.mergeArray(
                                reminderScheduler.enqueueUploadSingleShot(delay),
                                Completable.fromAction(() -> {
                                    // Only a delay of zero or less, together with immediate upload
                                    // allowed in the config, starts sync() on the io scheduler.
                                    // That subscription is kept in disposables and is not tied to
                                    // the returned Completable.
                                    if (delay > 0) {
                                        // Can't upload now, task is scheduled
                                    } else if (beaconConfig.isTryImmediateUpload()) {
                                        // Schedule sync, No need to persistently record the work
                                        // Just load in memory
                                        sync().subscribeOn(Schedulers.io()).subscribe(() -> { }, RxJavaPlugins::onError, disposables);
                                    }
                                })
                        )));
    }

    /**
     * Delay = last session timestamp + minimum upload interval − now, floored at zero. With
     * timestamp 1000, interval 5000 and now 4000 the delay is 2000; at now 7000 it is 0.
     */
    private Single<Long> computeDelay(BeaconConfig beaconConfig) {
        Single<UploadRecord> source = profileApi.getSession();
        return source.map(session -> {
            // Find when the next upload can run, can't upload before that anyways
            long profileTime = session.getTimestamp();

            long currentTime = clock.getEpochMillis();
            long delay = profileTime + beaconConfig.getMinUploadInterval() - currentTime;

            // Immediately upload otherwise
            return delay > 0 ? delay : 0;
        });
    }

    /**
     * Forced runs emit true at once. Otherwise the Maybe completes empty while a wait remains, so
     * nothing downstream runs.
     */
    private Maybe<Boolean> shouldSync(boolean force) {
        Maybe<Boolean> listMaybe;
        if (force) {
            listMaybe = Maybe.just(true);
        } else {
            listMaybe = timeSource.load()
                    .flatMap(this::computeDelay)
                    // Can't sync if still too soon to try, else it's always time to refresh
                    .flatMapMaybe(delay -> Maybe.create(emitter -> {
                        if (delay > 0) {
                            // Can't refresh yet
                            emitter.onComplete();
                        } else {
                            emitter.onSuccess(true);
                        }
                    }));
        }
        return listMaybe;
    }

    @Override
    public final Completable sync(boolean force) {
        // Callers that arrive while a sync is cached get that same Completable, so their own force
        // value is ignored.
        synchronized (this) {
            // replay().refCount() starts the work on the first subscriber and lets later
            // subscribers share it and see its completion. The disposable set below runs when the
            // emitter terminates or every subscriber leaves. That clears the local work and resets
            // cachedSync, so the next call builds a fresh sync.
            if (cachedSync == null) {
                // Shared sync, reset once disposed
                cachedSync = Completable.fromObservable(Observable.create(emitter -> {
                    // Dispose any ongoing work on disposal
                    CompositeDisposable localDisposable = new CompositeDisposable();

                    // Clear cached data and the session when a sync is due
                    localDisposable.add(shouldSync(force)
                            .flatMapCompletable(t -> Completable.defer(profileStore::clearAll).andThen(profileApi.clearSession()))
                            .subscribeOn(Schedulers.io())
                            .subscribe(emitter::onComplete, exception -> {
                                // If we're already disposed by downstream, don't propagate error
                                if (emitter.isDisposed()) {
                                    // An error after downstream has already gone is turned into
                                    // completion, because an error on a disposed emitter would be
                                    // routed to RxJavaPlugins as undeliverable.
                                    emitter.onComplete();
                                } else {
                                    emitter.onError(exception);
                                }
                            }));

                    // Downstream disposal should dispose local stuff as well
                    emitter.setDisposable(Disposable.fromAction(() -> {
                        // Takes the same monitor as sync, so resetting cachedSync cannot race with
                        // a caller reading it.
                        synchronized (SyncManager.this) {
                            localDisposable.clear();
                            // Reset for retry-ability
                            cachedSync = null;
                        }
                    }));
                }).replay().refCount()); // Replayable
            }

            return cachedSync;
        }
    }
}
