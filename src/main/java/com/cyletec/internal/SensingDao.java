/*
 * Reactive persistence for sensing records: single and bulk inserts, full or paged reads by limit
 * and offset, and counts.
 */
package com.cyletec.internal;

import com.cyletec.data.persistence.model.sensing.SensingRecord2;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import java.util.Collection;
import java.util.List;

public interface SensingDao {

    Completable insert(SensingRecord2 record);

    Completable insertAll(Collection<SensingRecord2> records);

    Single<List<SensingRecord2>> getAll();

    Single<List<SensingRecord2>> getBatch(int limit, long offset);

    Single<Integer> countBatch(int limit, long offset);

    Single<Integer> count();
}
