/*
 * Builds a Completable either from a supplier of a completable source or from a Runnable.
 */
package com.cyletec.internal;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.functions.Supplier;

public interface CompletableTask {
    Completable fromSupplier(Supplier<? extends CompletableSource> supplier);
    Completable fromRunnable(Runnable runnable);
}
