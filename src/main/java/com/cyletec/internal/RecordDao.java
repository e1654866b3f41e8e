/*
 * Reactive storage of StepSample records: inserts complete asynchronously, and queries or counts
 * cover all records or one type from a minimum time on.
 */
package com.cyletec.internal;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import java.util.Collection;
import java.util.List;

public interface RecordDao {
    Completable insert(final StepSample sample);

    Completable insertAll(final Collection<StepSample> samples);

    Single<List<StepSample>> getRange(final int type, final long minTime);

    Single<List<StepSample>> getAll();

    Single<Integer> countRange(final int type, final long minTime);

    Single<Integer> count();
}
