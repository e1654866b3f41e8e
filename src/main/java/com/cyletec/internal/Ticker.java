package com.cyletec.internal;

import io.reactivex.rxjava3.core.Flowable;

/**
 * Interface marking a component that can report ticks.
 */
public interface Ticker {
    /**
     * @return flowable of the ticks
     */
    Flowable<Long> getTicks();
}
