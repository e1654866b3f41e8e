/*
 * Single-method contract whose sync work is exposed as an RxJava Completable.
 */
package com.cyletec.internal;

import io.reactivex.rxjava3.core.Completable;

public interface Syncable {

    Completable sync();

}
