/*
 * Declares a reactive store of string entries: existence checks, a count, a Flowable of all
 * entries, and insert, delete and clear, with long-keyed exists and delete variants.
 */
package com.cyletec.internal;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;

import java.util.List;

public interface KeyValueStore2 {
    Single<Boolean> existsById(long ringId);

    Single<Boolean> exists(String ringId);

    Single<Integer> count();

    Flowable<List<String>> getAll();

    Completable deleteById(long ringId);

    Completable delete(String ringId);

    Completable insert(String ringId);

    Completable clear();
}
