/*
 * Asynchronous routing queries that each return an RxJava Single: routes, departures, points of
 * interest, stops, transport trips and pending routing requests. Two methods are marked for
 * removal.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.journey.VibeJourney;
import com.cyletec.model.domain.place.Poi;
import com.cyletec.model.domain.routing.Departure;
import com.cyletec.model.domain.routing.DepartureBoard;
import com.cyletec.model.domain.routing.DeparturesRequest;
import com.cyletec.model.domain.routing.PoiRequest;
import com.cyletec.model.domain.routing.RoutingRequest;
import com.cyletec.model.domain.routing.RoutingResponse;
import com.cyletec.model.domain.routing.Stop;
import com.cyletec.model.domain.routing.StopRequest;
import com.cyletec.model.domain.routing.TransportTrip;
import com.cyletec.model.domain.routing.TransportTripsRequest;

import io.reactivex.rxjava3.core.Single;

import java.util.List;

public interface RoutingDataSource {

    Single<List<RoutingRequest>> getPendingRequests();


    Single<RoutingResponse> getRoutes(RoutingRequest request);


    /**
     * Marked for removal; getRoutes takes the same RoutingRequest.
     */
    @Deprecated(forRemoval = true)
    Single<List<VibeJourney>> getJourneys(RoutingRequest request);

    /**
     * Marked for removal; getDepartures takes the same DeparturesRequest and returns a plain list.
     */
    @Deprecated(forRemoval = true)
    Single<DepartureBoard> getDepartureBoard(DeparturesRequest request);

    Single<List<Departure>> getDepartures(DeparturesRequest request);

    /**
     * The wildcard element type lets implementations return lists of any Poi subtype.
     */
    Single<List<? extends Poi>> getPois(PoiRequest request);

    Single<List<Stop>> getStops(StopRequest request);

    Single<TransportTrip> getTransportTrip(TransportTripsRequest request);
}
