package com.cyletec.internal;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import java.util.List;

/**
 * Store for SensingState records. Records can be removed by ID, by key or by instance, and read in
 * batches capped by a count.
 */
public interface RecordStore {

  /**
   * Stores the given record.
   *
   * @param record the record to be stored
   * @return nothing other than a value indicating success or an error
   */
  Completable insert(SensingState record);

  /**
   * Deletes a record by its ID.
   *
   * @param id the ID of the record to be deleted
   * @return nothing other than a value indicating success or an error
   */
  Completable deleteById(String id);

  /**
   * Deletes a record by its key.
   *
   * @param  key the key of the record to be deleted
   * @return nothing other than a value indicating success or an error
   */
  Completable deleteByKey(String key);

  /**
   * Deletes the given record. Unlike deleteById and deleteByKey, it takes the whole record.
   */
  Completable delete(SensingState record);

  /**
   * Returns at most the given number of records within the given time threshold.
   *
   * @param count the maximum number of records to return
   * @param threshold the time threshold the records timestamps are supposed to be within
   * @return the selected records
   */
  Single<List<SensingState>> getRange(int count, long threshold);

  /**
   * Similar to {@link #getRange(int, long)}, with an additional filter flag.
   * @param count the maximum number of records to return
   * @param threshold the time threshold the records timestamps are supposed to be within
   * @param withRegistrations the additional filter flag
   * @return the selected records
   */
  Single<List<SensingState>> getRangeFiltered(int count, long threshold, boolean withRegistrations);
}
