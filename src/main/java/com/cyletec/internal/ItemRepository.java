/*
 * Contract for a reactive store of transition events, with lookups for the newest event and the
 * last entered activity, plus saving and pruning by timestamp.
 */
package com.cyletec.internal;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;

import java.util.List;

public interface ItemRepository {
    Maybe<TransitionEvent> getLatest();

    Flowable<List<TransitionEvent>> getAll();

    Completable save(TransitionEvent transitionEvent);

    Maybe<ActivityType> getLastEnteredActivity();

    Completable deleteOlderThan(long timestamp);
}
