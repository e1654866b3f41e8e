/*
 * Declares reactive storage for pending location records: observe all of them, take the first one,
 * insert, and delete either by id or by time.
 */
package com.cyletec.internal;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;

import java.util.List;

public interface PendingEventDao {

  Flowable<List<LocationFix2>> getAll();

  Maybe<LocationFix2> getFirst();

  Completable insert(LocationFix2 pendingEvent);

  Completable deleteById(long id);

  /**
   * Removes records older than the given time value.
   */
  Completable deleteOlderThan(long time);
}
