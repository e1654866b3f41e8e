/*
 * One operation taking a ScanMode; its Completable reports only completion or error.
 */
package com.cyletec.internal;

import io.reactivex.rxjava3.core.Completable;

public interface LegSaver {
    Completable save(ScanMode deviceState);
}
