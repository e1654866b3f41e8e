/*
 * Sends routing, departure, POI, stop and trip queries to one of two transport APIs.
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

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import java.util.Collections;
import java.util.List;

/**
 * Each call reads the first value of isRegistered. True routes to primaryApi and records the request
 * and a POI in tripRepository. False routes to secondaryApi and records nothing.
 */
public class RoutingRepository implements RoutingDataSource {

  public RoutingRepository(MonitoringRepository monitoringRepository, Clock clock,
      TransportApi transportApi, TransportApi secondary,
      TripRepository tripRepository) {
    this.monitoringRepository = monitoringRepository;
    this.clock = clock;
    this.primaryApi = transportApi;
    this.secondaryApi = secondary;
    this.tripRepository = tripRepository;
  }

  @Override
  public final Single<List<Departure>> getDepartures(DeparturesRequest departuresRequest) {
    // firstOrError fails the call with NoSuchElementException if isRegistered completes without
    // emitting.
    return this.monitoringRepository.isRegistered()
        .firstOrError()
        .flatMap(enabled -> Single.defer(() -> {
          if (enabled) {
            // One timestamp is read and shared by the request save and the POI save, so both
            // records carry the same time.
            long mMillis = this.clock.getEpochMillis();
            Completable departuresRequestsSingle = this.tripRepository
                .saveDepartures(mMillis, departuresRequest).onErrorComplete();
            Single<List<Departure>> departureSingle = this.primaryApi
                .getDepartures(departuresRequest)
                .flatMap(departures -> {
                  // When there are no departures, nothing more is saved. Otherwise, only the POI
                  // of the first departure is recorded.
                  if (departures.isEmpty())
                    return Single.just(Collections.emptyList());
                  return tripRepository.savePoi(mMillis, departures.get(0).getPoi())
                      .onErrorComplete()
                      .andThen(Single.just(departures));
                });
            // Puts the request save before the API call. An API error still fails the returned
            // Single after the request has already been stored.
            return departuresRequestsSingle.andThen(departureSingle);
          }
          // Unregistered callers reach the secondary API directly, with no clock read and no
          // storage.
          return this.secondaryApi.getDepartures(departuresRequest);
        }));
  }

  @Override
  public final Single<List<? extends Poi>> getPois(PoiRequest request) {
    return this.monitoringRepository.isRegistered()
        .firstOrError()
        .flatMap(enabled -> {
          return Single.defer(() -> {
            // Only the API is chosen here; nothing is recorded on either branch.
            TransportApi api = enabled ? this.primaryApi : this.secondaryApi;
            return api.getPois(request);
          });
        });
  }

  @Override
  @Deprecated(forRemoval = true)
  public final Single<List<VibeJourney>> getJourneys(RoutingRequest req) {
    return this.monitoringRepository.isRegistered()
        .firstOrError()
        .flatMap(enabled -> Single.defer(() -> {
          if (enabled) {
            // Reads the time once, so the request record and the waypoints record share the same
            // timestamp.
            long mMillis = this.clock.getEpochMillis();
            Completable requestSingle = this.tripRepository
                .saveRoutingRequest(mMillis, req).onErrorComplete();
            Single<List<VibeJourney>> journeySingle = this.primaryApi
                .getJourneys(req)
                .flatMap(vibeJourneys -> {
                  // Records waypoints only for the first journey, using its departure and arrival
                  // POIs; an empty result records nothing more.
                  if (vibeJourneys.isEmpty())
                    return Single.just(Collections.emptyList());
                  return tripRepository.saveWaypoints(mMillis,
                      vibeJourneys.get(0).getDeparturePoi(),
                      vibeJourneys.get(0).getArrivalPoi()).onErrorComplete()
                      .andThen(Single.just(vibeJourneys));
                });
            // The request save runs before the journey query starts.
            return requestSingle.andThen(journeySingle);
          }
          return this.secondaryApi.getJourneys(req);
        }));
  }

  @Override
  public final Single<List<Stop>> getStops(StopRequest stopRequest) {
    return this.monitoringRepository.isRegistered()
        .firstOrError()
        .flatMap(enabled -> {
          return Single.defer(() -> {
            TransportApi api = enabled ? this.primaryApi : this.secondaryApi;
            return api.getStops(stopRequest);
          });
        });
  }

  @Override
  public final Single<TransportTrip> getTransportTrip(TransportTripsRequest request) {
    return this.monitoringRepository.isRegistered()
        .firstOrError()
        .flatMap(enabled -> {
          return Single.defer(() -> {
            TransportApi api = enabled ? this.primaryApi : this.secondaryApi;
            return api.getTransportTrips(request);
          });
        });
  }

  @Override
  public final Single<List<RoutingRequest>> getPendingRequests() {
    // Reads straight from tripRepository without checking registration, so requests stored earlier
    // are returned in either state.
    return tripRepository.getRoutingRequests();
  }

  @Override
  @Deprecated(forRemoval = true)
  public final Single<DepartureBoard> getDepartureBoard(DeparturesRequest departuresRequest2) {
    return this.monitoringRepository.isRegistered()
        .firstOrError()
        .flatMap(enabled -> Single.defer(() -> {
          if (enabled) {
            long mMillis = this.clock.getEpochMillis();
            Completable requestSingle = this.tripRepository
                .saveDepartures(mMillis, departuresRequest2).onErrorComplete();
            Single<DepartureBoard> boardSingle = this.primaryApi
                .getDepartureBoard(departuresRequest2)
                .flatMap(board -> {
                  // An empty board is passed through unchanged instead of being replaced by a new
                  // value.
                  if (board.getDepartures().isEmpty())
                    return Single.just(board);
                  // Records only the POI of the board's first departure, with the same timestamp
                  // as the request save.
                  return tripRepository.savePoi(mMillis, board.getDepartures().get(0).getPoi())
                      .onErrorComplete()
                      .andThen(Single.just(board));
                });
            return requestSingle.andThen(boardSingle);
          }
          return this.secondaryApi.getDepartureBoard(departuresRequest2);
        }));
  }

  @Override
  public final Single<RoutingResponse> getRoutes(RoutingRequest req) {
    return this.monitoringRepository.isRegistered()
        .firstOrError()
        .flatMap(enabled -> Single.defer(() -> {
          if (enabled) {
            long mMillis = this.clock.getEpochMillis();
            Completable requestSingle = this.tripRepository
                .saveRoutingRequest(mMillis, req).onErrorComplete();
            Single<RoutingResponse> responseSingle = this.primaryApi
                .getRouting(req)
                .flatMap(routingResponse -> {
                  // Waypoints come from the first outbound journey only, and nothing more is saved
                  // when there are no outbound journeys.
                  if (routingResponse.getOutboundJourneys().isEmpty())
                    return Single.just(routingResponse);
                  return tripRepository.saveWaypoints(mMillis,
                      routingResponse.getOutboundJourneys().get(0).getDeparturePoi(),
                      routingResponse.getOutboundJourneys().get(0).getArrivalPoi()).onErrorComplete()
                      .andThen(Single.just(routingResponse));
                });
            // Because the routing query is chained after the request save, a slow save delays the
            // query.
            return requestSingle.andThen(responseSingle);
          }
          return this.secondaryApi.getRouting(req);
        }));
  }

  private final Clock clock;

  private final MonitoringRepository monitoringRepository;

  private final TransportApi primaryApi;

  private final TransportApi secondaryApi;

  private final TripRepository tripRepository;
}
