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

/**
 * Transport queries for routing, departures, places, stops and trips, each answered as a single
 * asynchronous result.
 */
public interface TransportApi {

  /**
   * Takes the same RoutingRequest as getRouting, which is the non-deprecated call.
   */
  @Deprecated(forRemoval = true)
  Single<List<VibeJourney>> getJourneys(RoutingRequest routingRequest);

  Single<RoutingResponse> getRouting(RoutingRequest routingRequest);

  /**
   * Takes the same DeparturesRequest as getDepartures, which is the non-deprecated call.
   */
  @Deprecated(forRemoval = true)
  Single<DepartureBoard> getDepartureBoard(DeparturesRequest request);

  Single<List<Departure>> getDepartures(DeparturesRequest request);

  /**
   * The wildcard lets the list hold any Poi subtype.
   */
  Single<List<? extends Poi>> getPois(PoiRequest request);

  Single<List<Stop>> getStops(StopRequest request);

  /**
   * Fetch details of the transport trip.
   */
  Single<TransportTrip> getTransportTrips(TransportTripsRequest tripsRequest);
}
