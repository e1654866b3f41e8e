/*
 * Reactive storage contract for TransitDetails: save one or many, and look one up by key, which
 * may be absent.
 */
package com.cyletec.internal;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;

import java.util.List;

public interface EntryRepository {

    Completable save(TransitDetails entry);

    Completable saveAll(List<TransitDetails> entries);

    Maybe<TransitDetails> findByKey(String key);
}
