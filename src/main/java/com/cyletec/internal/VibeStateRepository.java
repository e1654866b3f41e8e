/*
 * ItemStore over a ReactiveStore of SensingSnapshot that mirrors each successful write into a
 * BehaviorSubject. insert saves and then emits the saved snapshot. clear purges, reads back
 * through getAll and emits that result. observeAll replays the latest emitted snapshot to new
 * observers.
 */
package com.cyletec.internal;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

/**
 * repository implementation on top of cache
 */
public class VibeStateRepository implements ItemStore {

    /**
     * Created without an initial value, so observeAll emits nothing until the first insert or
     * clear completes.
     */
    private final BehaviorSubject<SensingSnapshot> stateSubject = BehaviorSubject.create();

    /**
     * Creates the repository.
     *
     * @param store      resource to persist in
     * @param deviceInfo provides local time
     */
    public VibeStateRepository(
            @NonNull final ReactiveStore<SensingSnapshot> store,
            @NonNull final Clock deviceInfo
    ) {
        this.store = store;
        this.deviceInfo = deviceInfo;
    }

    @Override
    @NonNull
    public final Completable clear() {
        return store
                .purge()
                .andThen(getAll())
                .flatMapCompletable(r -> Completable.fromAction(() -> stateSubject.onNext(r)));
    }

    @Override
    @NonNull
    public final Completable insert(@NonNull final SensingSnapshot sessionState) {
        return store
                .save(Single.just(sessionState))
                .andThen(Completable.fromAction(() -> stateSubject.onNext(sessionState)));
    }

    @Override
    @NonNull
    public final Observable<SensingSnapshot> observeAll() {
        // Consecutive equal snapshots reach observers once. hide stops callers from casting back
        // to the subject and pushing values.
        return stateSubject.distinctUntilChanged().hide();
    }

    @Override
    @NonNull
    public final Single<SensingSnapshot> getAll() {
        // Gives the store a factory for a default snapshot: UNKNOWN phase, the current local date
        // and time, and two nulls.
        return store.fetch(() -> Single.just(new SensingSnapshot(
                JourneyPhase.UNKNOWN,
                deviceInfo.getLocalDateTime(),
                null,
                null
        )));
    }

    private final ReactiveStore<SensingSnapshot> store;

    private final Clock deviceInfo;
}
