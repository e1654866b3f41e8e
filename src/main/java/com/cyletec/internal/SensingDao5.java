/*
 * Reactive storage contract for BatteryLevel readings and BatteryState batches: inserts and
 * deletes return Completable, while queries and counts return Single. Each query and count comes
 * in an all-rows form and in a form taking an int limit and a long offset.
 */
package com.cyletec.internal;

import com.cyletec.data.persistence.model.sensing.BatteryLevel;
import com.cyletec.data.persistence.model.sensing.BatteryState;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import java.util.Collection;
import java.util.List;

public interface SensingDao5 {
    Completable insertReading(BatteryLevel reading);

    Completable insertBatch(BatteryState batch);

    Completable insertBatches(Collection<BatteryState> batches);

    Single<List<BatteryLevel>> getAllReadings();

    Single<List<BatteryState>> getBatchesSince(int limit, long offset);

    Completable deleteReadings(Collection<BatteryLevel> readings);

    Single<Integer> countAllReadings();

    Single<Integer> countReadingsSince(int limit, long offset);

    Single<Integer> countAllBatches();

    Single<Integer> countBatchesSince(int limit, long offset);

    Single<List<BatteryState>> getAllBatches();

    Single<List<BatteryLevel>> getReadingsSince(int limit, long offset);
}
