/*
 * Declares reactive access to stored records: a stream of their ids, deletion of all records, and
 * a count.
 */
package com.cyletec.internal;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;

public interface RecordStore2 {
    Flowable<Long> observeIds();

    Completable deleteAll();

    Single<Integer> count();
}
