/*
 * Streams scan modes, sensing states and timestamps once started with an Android Context;
 * setEnabled takes an on/off flag.
 */
package com.cyletec.internal;

import android.content.Context;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;

public interface SensingProcessor {
    Completable start(Context context);
    Flowable<ScanMode> observeDeviceStates();
    Flowable<SensingState2> observeSensingStates();
    Flowable<Long> observeTimestamps();
    Completable setEnabled(boolean enabled);
}
