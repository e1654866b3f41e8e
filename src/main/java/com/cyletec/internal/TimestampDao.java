package com.cyletec.internal;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import java.util.List;

/**
 * Per the method docs, a record stays pending until it is marked synced. That happens either by
 * its timestamp or by an ID returned from get().
 */
public interface TimestampDao {

  /**
   * Clears all stored timestamps.
   */
  Completable clear();

  /**
   * Returns the number of stored timestamps.
   */
  Single<Integer> count();

  /**
   * Checks whether there is any record that has not been synced yet.
   *
   * @return true if there are unsynced records
   */
  Single<Boolean> hasPending();

  /**
   * Checks whether there is any record that has not been synced since the given timestamp.
   *
   * @param timestamp a timestamp
   * @return true if there are unsynced records
   */
  Single<Boolean> hasPendingSince(long timestamp);

  /**
   * Returns the IDs of unsynced records.
   *
   * @return list of IDs
   */
  Single<List<String>> get();

  /**
   * Marks the given timestamp as synced.
   *
   * @param timestamp timestamp to store
   */
  Completable markSynced(long timestamp);

  /**
   * Marks the record with the given id as synced.
   *
   * @param id       id of the record
   */
  Completable markSyncedById(String id);

}
