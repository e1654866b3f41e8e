package com.cyletec.internal;

import io.reactivex.rxjava3.core.Observable;

/**
 * Table changes arrive as streams of timestamps. The varargs overload narrows them to the given
 * tables.
 */
public interface CountSource
{
    Observable<Long> observeAllTables();

    Observable<Long> observeTables(final String... tables);
}
