/*
 * Functional interface whose one method supplies a Completable to subscribe to.
 */
package com.cyletec.internal;

import io.reactivex.rxjava3.core.Completable;

@FunctionalInterface
public interface CompletableAction {

    Completable run();
}
