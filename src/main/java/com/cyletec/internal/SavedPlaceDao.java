/*
 * Declares reactive storage for geofence regions, which can be queried by key, by id or as a
 * whole, inserted and deleted in batches, cleared, and marked with a sync state.
 */
package com.cyletec.internal;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;

import java.util.Collection;
import java.util.List;

public interface SavedPlaceDao {

  Single<List<String>> getKeys();

  Single<List<GeofenceRegion>> getByKeys(Collection<String> keys);

  Flowable<List<GeofenceRegion>> observeAll();

  Completable insert(Collection<GeofenceRegion> items);

  Completable delete(Collection<GeofenceRegion> items);

  Completable clear();

  Single<List<GeofenceRegion>> getByIds(String... ids);

  Single<List<GeofenceRegion>> getAll();

  Completable deleteByIds(Collection<String> ids);

  Single<List<String>> getAllIds();

  /**
   * Returns void instead of a reactive type, so the update happens on the calling thread before
   * the method returns.
   */
  void updateSyncState(List items, boolean syncState, long currentTimeMillis);
}
