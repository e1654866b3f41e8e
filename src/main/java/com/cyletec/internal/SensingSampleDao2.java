/*
 * Reactive storage of RegionEvent samples supporting batch insert and delete, plus listing or
 * counting either all samples or one type from a minimum time on.
 */
package com.cyletec.internal;

import com.cyletec.data.persistence.model.sensing.RegionEvent;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import java.util.Collection;
import java.util.List;

public interface SensingSampleDao2 {
    Completable insertSamples(final Collection<RegionEvent> samples);

    Completable deleteSamples(final Collection<RegionEvent> samples);

    Single<List<RegionEvent>> getSamples(final int type, final long minTime);

    Single<List<RegionEvent>> getAllSamples();

    Single<Integer> countSamples(final int type, final long minTime);

    Single<Integer> count();
}
