package com.cyletec.internal;

import androidx.annotation.NonNull;

import com.cyletec.data.persistence.model.sensing.Pressure;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import java.util.Collection;
import java.util.List;

/**
 * Data access for stored sensing pressure records
 */
public interface SensingEventDao {

    /**
     * Get all events
     *
     * @return stream of list of events
     */
    @NonNull
    Single<List<Pressure>> getAll();

    /**
     * Persist a new batch of events
     *
     * @param events collection of new items
     */
    @NonNull
    Completable insertAll(@NonNull Collection<Pressure> events);

    /**
     * Persist a new event
     *
     * @param events new item
     */
    @NonNull
    Completable insert(@NonNull Pressure events);

    /**
     * Get a batch of events
     *
     * @param limit       batch size
     * @param lastInstant the last instant to get records from
     * @return Events list
     */
    @NonNull
    Single<List<Pressure>> getBatch(int limit, long lastInstant);

    /**
     * get the event count of a batch
     *
     * @param limit       batch size
     * @param lastInstant the last instant to get records from
     * @return number of records in the batch
     */
    @NonNull
    Single<Integer> countBatch(int limit, long lastInstant);

    /**
     * gets the events count
     *
     * @return the number of records
     */
    @NonNull
    Single<Integer> count();
}
