/*
 * Reactive store of TimelineEntry2 records: inserts, deletes and clears return Completables,
 * single lookups return Maybes that may be empty, and the entry count is a Flowable.
 */
package com.cyletec.internal;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;

public interface VibeStore {

  Completable insert(TimelineEntry2 entry);

  Maybe<TimelineEntry2> getVibe();

  Completable delete(TimelineEntry2 entity);

  Maybe<TimelineEntry2> getLatest();

  Flowable<Integer> observeCount();

  Completable clear();

  Completable removeAll();
}
