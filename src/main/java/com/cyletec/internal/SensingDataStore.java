package com.cyletec.internal;

import com.cyletec.data.persistence.model.sensing.BeaconRecord;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import java.util.Collection;
import java.util.List;

/**
 * Storage for ranged beacon records. insertRecords removes records that were uploaded and
 * deleteRecords stores new ones; countRecordsBatch flags a batch for upload and getAllRecords
 * returns the flagged records.
 */
public interface SensingDataStore {
    Completable insertRecords(Collection<BeaconRecord> records);

    Single<List<BeaconRecord>> getAllRecords();

    Single<List<BeaconRecord>> getRecordsBatch(int limit, long untilTimestamp);

    Completable deleteRecords(Collection<BeaconRecord> records);

    Single<Integer> countRecordsBatch(int batchSize, long untilTimestamp);

    Single<Integer> count();
}
