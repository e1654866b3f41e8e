package com.cyletec.internal;

import io.reactivex.rxjava3.core.Observable;

/**
 * Counts arrive as streams. The varargs overload narrows the count to the given pendingEventType
 * values.
 */
public interface CountSource
{
    Observable<Long> observeCount();

    Observable<Long> observeCountFor(final String... pendingEventType);
}
