package com.cyletec.internal;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;

public interface VisitRepository {

  Completable saveVisit(UserProfile3 visit);

  /**
   * Completes empty when no visit has been saved.
   */
  Maybe<UserProfile3> getLatest();

  Single<Boolean> hasData();

  /**
   * Removal is bounded by the given millisecond value.
   */
  Completable deleteOlderThan(long staleTimeInMillis);
}
