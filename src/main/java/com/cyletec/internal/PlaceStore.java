/*
 * Storage of GeoZone places: a Flowable that follows the whole stored set, one-shot lookups by
 * bounding box, keyword, id collection or single id, and bulk save and clear as Completables.
 */
package com.cyletec.internal;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;

import java.util.Collection;
import java.util.List;

public interface PlaceStore
{

    Flowable<List<GeoZone>> getAll();

    /**
     * The box is given as its minimum and maximum latitude and longitude, in that order.
     */
    Single<List<GeoZone>> getInBounds(double minLatitude,
                                      double minLongitude,
                                      double maxLatitude,
                                      double maxLongitude);

    Single<List<GeoZone>> getByKey(String keyword);

    Single<List<GeoZone>> getByIds(Collection<String> ids);

    Maybe<GeoZone> getById(String id);

    Completable save(Collection<GeoZone> places);

    Completable clear();
}
