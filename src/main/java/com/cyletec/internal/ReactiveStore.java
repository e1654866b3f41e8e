/*
 * Declares the RxJava operations of a single-object store: saving, replacing or refreshing from
 * producers, fetching, observing, finding, and two kinds of removal.
 */
package com.cyletec.internal;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.MaybeSource;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Supplier;

/**
 * A store for a single object, accessed using RxJava.
 *
 * @param <T> The type of data object to store.
 */
public interface ReactiveStore<T> {

    Completable save(Single<T> producer);

    /**
     * Producers are passed as Suppliers, so no source is created until the implementation calls
     * them.
     */
    Completable replace(Supplier<? extends SingleSource<? extends T>> newData, Function<? super T, ? extends SingleSource<? extends T>> replace);

    Single<T> fetch(Supplier<? extends SingleSource<? extends T>> producer);

    /**
     * The update function returns a MaybeSource, so it can yield no new value as well as a
     * replacement.
     */
    Completable refresh(Supplier<? extends SingleSource<? extends T>> producer, Function<? super T, ? extends MaybeSource<? extends T>> update);

    Observable<T> observe();

    Maybe<T> find();

    Completable clear();

    Completable purge();
}
