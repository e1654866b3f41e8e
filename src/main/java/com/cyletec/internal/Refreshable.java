/*
 * Single-method contract whose refresh work is exposed as an RxJava Completable.
 */
package com.cyletec.internal;

import io.reactivex.rxjava3.core.Completable;

public interface Refreshable {

    Completable refresh();

}
