package com.cyletec.internal;

import com.cyletec.model.domain.place.Poi;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import java.util.List;

/**
 * Rows are TripRecord, keyed by their timestamp and listed newest first. getByType and
 * deleteByType take the number of newest routing requests to read or to keep.
 */
public interface PlaceDao {
    Single<List<TripRecord>> getAll();

    Completable insert(TripRecord places);

    Single<List<TripRecord>> getByType(int type);

    Completable savePlace(long placeId, Poi newCity);

    /**
     * Takes both the current and the new Poi for the same placeId.
     */
    Completable replacePlace(long placeId, Poi city, Poi newCity);

    Completable deleteById(long placeId);

    Completable deleteByType(int type);

    Completable clear();
}
