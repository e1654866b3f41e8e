package com.cyletec.internal;

import com.cyletec.model.domain.place.UserPlaceLabel;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;

import java.util.Collection;
import java.util.List;

/**
 * Local cache of the user places, their block details and their entry states. Blocked places are
 * left out of the place queries.
 */
public interface PlaceRepository {
    Completable insertLabels(BlockEntity... details);

    Completable insertPlaces(UserPlace3... places);

    Flowable<List<EntryStateRecord>> observeRoutes();

    Single<List<UserPlace3>> findPlacesByLabel(UserPlaceLabel label);

    Maybe<UserPlace3> findPlace(String placeId);

    Flowable<List<UserPlace3>> observePlaces();

    /**
     * Both ranges are inclusive; the lower bounds come first.
     */
    Single<List<UserPlace3>> findPlacesInArea(double minLat, double minLon, double maxLat, double maxLon);

    Single<List<UserPlace3>> getPlaces();

    Completable clearPlaces();

    Completable insertRoutes(Collection<EntryStateRecord> states);

    Maybe<EntryStateRecord> findRoute(String placeId);

    Single<List<UserPlace3>> findPlacesByIds(Collection<String> ids);

    Completable deletePlacesByIds(Collection<String> ids);

    Completable deletePlace(String placeId);

    Completable removeAll();
}
