/*
 * Turns change counts from every table into a shared tick stream. A value passes only after one
 * quiet second, and repeats are dropped. The latest tick is replayed to late subscribers for as
 * long as at least one subscriber stays connected.
 */
package com.cyletec.internal;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;

import java.util.concurrent.TimeUnit;

public class DebouncedTicker implements Ticker {

    private final Flowable<Long> ticker;

    public DebouncedTicker(CountSource tableObserverProvider) {
        ticker = tableObserverProvider.observeAllTables()
            .debounce(1, TimeUnit.SECONDS)
            .distinctUntilChanged()
            .toFlowable(BackpressureStrategy.LATEST)
            .replay(1)
            .refCount(1);
    }

    @Override
    public final Flowable<Long> getTicks() {
        return ticker;
    }

}
