/*
 * Reactive store for LocationSample2 records: delete by numeric id, save a sample, fetch the
 * latest one if any, and observe the whole list as a Flowable.
 */
package com.cyletec.internal;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;

import java.util.List;

public interface RecordRepository {

    Completable deleteById(long id);

    Flowable<List<LocationSample2>> getAll();

    Maybe<LocationSample2> getLatest();

    Completable save(LocationSample2 sample);

}
