/*
 * Reactive repository of user places: creating, updating, finding by id, by bounding box or by id
 * list, deleting, and blocking or unblocking with a reason. It also stores per-place entry states,
 * resolves an address for coordinates, and exposes the place list and overall place state both as
 * one-off reads and as streams. Lookups that may find nothing return Maybe, such as a single place
 * by id or the current place.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.place.Address;
import com.cyletec.model.domain.place.GeoCoordinates;
import com.cyletec.model.domain.place.UserPlace;
import com.cyletec.model.domain.place.UserPlaceEntryState;
import com.cyletec.model.domain.place.UserPlaceState;
import com.cyletec.model.domain.place.command.BlockReason;
import com.cyletec.model.domain.place.command.UserPlaceCreate;
import com.cyletec.model.domain.place.command.UserPlaceUpdate;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import java.util.Collection;
import java.util.List;

public interface UserPlaceRepository {
    Single<UserPlace> createPlace(final UserPlaceCreate place);

    Single<UserPlace> updatePlace(final UserPlaceUpdate update);

    Maybe<UserPlace> findPlace(final String placeId);

    Single<List<UserPlace>> findPlaces(final BoundingBox boundingBox);

    Single<List<UserPlace>> findPlacesByIds(final Collection<String> ids);

    Completable deletePlaces(final Collection<String> ids);

    Completable blockPlace(final String placeId, final BlockReason blockReason);

    Completable unblockPlace(final String placeId, final BlockReason blockReason);

    Completable saveEntryStates(final Collection<UserPlaceEntryState> states);

    Single<UserPlaceEntryState> getEntryState(final UserPlace place);

    Completable deleteAll();

    /**
     * Resolves coordinates to an Address as a single asynchronous result.
     */
    Single<Address> getAddress(GeoCoordinates coordinates);

    Single<List<UserPlace>> getAllPlaces();

    /**
     * observePlaces and observeState are the streaming counterparts of getAllPlaces and getState.
     */
    Flowable<List<UserPlace>> observePlaces();

    Maybe<UserPlace> getCurrentPlace();

    Single<UserPlaceState> getState();

    Observable<UserPlaceState> observeState();
}
