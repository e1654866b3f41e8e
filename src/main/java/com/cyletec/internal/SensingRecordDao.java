package com.cyletec.internal;

import androidx.annotation.NonNull;

import com.cyletec.data.persistence.model.sensing.Location2;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import java.util.Collection;
import java.util.List;

/**
 * Data access for stored sensing location records
 */
public interface SensingRecordDao {

    /**
     * Get all records
     *
     * @return stream of list of records
     */
    @NonNull
    Single<List<Location2>> getAll();

    /**
     * Persist a new batch of records
     *
     * @param records collection of new items
     */
    @NonNull
    Completable insertAll(@NonNull Collection<Location2> records);

    /**
     * Persist a new record
     *
     * @param record new item
     */
    @NonNull
    Completable insert(@NonNull Location2 record);

    /**
     * Get a batch of records
     *
     * @param limit       batch size
     * @param lastInstant the last instant to get records from
     * @return Records list
     */
    @NonNull
    Single<List<Location2>> getBatch(int limit, long lastInstant);

    /**
     * get the record count of a batch
     *
     * @param limit       batch size
     * @param lastInstant the last instant to get records from
     * @return number of records in the batch
     */
    @NonNull
    Single<Integer> countBatch(int limit, long lastInstant);

    /**
     * gets the record count
     *
     * @return the number of records
     */
    @NonNull
    Single<Integer> count();
}
