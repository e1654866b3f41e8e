/*
 * Declares reactive read streams: getEntries yields one list of LocationSample values as a Single,
 * while the other methods return Flowable streams of Boolean flags, LocationSample records,
 * TimedValue items and LocationFix updates.
 */
package com.cyletec.internal;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;

import java.util.List;

public interface ActivityStateStreams {

    @NonNull
    @CheckResult
    Single<List<LocationSample>> getEntries();

    @NonNull
    @CheckResult
    Flowable<Boolean> observeActive();

    @NonNull
    @CheckResult
    Flowable<Boolean> observeEnabled();

    @NonNull
    @CheckResult
    Flowable<LocationSample> observeRecords();

    @NonNull
    @CheckResult
    Flowable<Boolean> observeStatus();

    @NonNull
    @CheckResult
    Flowable<TimedValue> observeActivities();

    @NonNull
    @CheckResult
    Flowable<LocationFix> observeUpdates();

}
