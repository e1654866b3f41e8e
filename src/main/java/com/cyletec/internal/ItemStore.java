/*
 * Reactive store of SensingSnapshot items: clear it, insert one item, read everything once with
 * getAll, or watch everything with observeAll.
 */
package com.cyletec.internal;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

public interface ItemStore {
    Completable clear();

    Completable insert(SensingSnapshot item);

    Observable<SensingSnapshot> observeAll();

    Single<SensingSnapshot> getAll();
}
