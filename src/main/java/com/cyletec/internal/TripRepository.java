/*
 * Reactive store of trip data keyed by trip id: Completables save POIs, origin and destination
 * waypoints, departures and routing requests, Maybe lookups return a trip's POI or cached POI, and
 * an Observable streams trip ids.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.place.Poi;
import com.cyletec.model.domain.routing.DeparturesRequest;
import com.cyletec.model.domain.routing.RoutingRequest;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import java.util.List;

public interface TripRepository {

    Completable savePoi(long tripId, Poi poi);

    Completable saveWaypoints(long tripId,
                              Poi origin,
                              Poi destination);

    Completable saveDepartures(long tripId, DeparturesRequest departuresRequest);

    Completable saveRoutingRequest(long tripId, RoutingRequest request);

    Maybe<Poi> getPoi(long tripId);

    Single<List<RoutingRequest>> getRoutingRequests();

    Maybe<Poi> getCachedPoi(long tripId);

    Observable<Long> observeIds();
}
