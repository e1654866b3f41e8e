/*
 * Declares reactive storage for visits: insert one or many, read all of them or a limited range,
 * count them, and clear them. Regions are deleted one at a time, and the latest one can be read as
 * a Maybe.
 */
package com.cyletec.internal;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;

import java.util.Collection;
import java.util.List;

import com.cyletec.data.persistence.model.sensing.Visit;

public interface SensingDao2 {

  Completable insert(Visit visit);

  Completable delete(CircularRegion region);

  Completable insertAll(Collection<Visit> visits);

  Single<List<Visit>> getAll();

  Single<List<Visit>> getRange(int count, long millis);

  /**
   * Maybe completes empty instead of failing when nothing is stored.
   */
  Maybe<CircularRegion> getLatest();

  Single<Integer> countRange(int count, long millis);

  Completable clear();

  Single<Integer> count();
}
