package com.cyletec.vibe;

import com.cyletec.model.api.VibeApiCallback;
import com.cyletec.model.api.VibeApiErrorCallback;
import com.cyletec.model.api.VibeApiSingleCallback;
import com.cyletec.model.domain.journey.VibeJourney;
import com.cyletec.model.domain.journey.VibeTransportTrip;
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

import java.util.List;

/**
 *   This module is responsible for routes, calculating periodic- and onetime journeys and anything
 *   around routes, transport trips, departures and more.
 *   Call through VibeSdk.getInstance().getRouting()
 */
public interface Routing {
  /**
   * Get routes based on the parameters provided in the RoutingRequest.
   *
   * @param routingRequest a RoutingRequest object, that contains the search parameters.
   * @param callback an ApiCallback to receive a RoutingResponse or info about any error
   */
  @Deprecated(forRemoval = true)
  default void getRoutes(final RoutingRequest routingRequest,
      final VibeApiCallback<RoutingResponse> callback) {
    // One callback is passed as both handlers. This works because VibeApiCallback is usable as a
    // VibeApiSingleCallback and as a VibeApiErrorCallback. findRoutes is the only abstract routing
    // search, so every getRoutes overload ends there.
    findRoutes(routingRequest, callback, callback);
  }

  /**
   * Get routes based on the parameters provided in the RoutingRequest.
   *
   * @param routingRequest a RoutingRequest object, that contains the search parameters.
   * @param onSuccess to receive the result on success
   * @param onFailure to receive the result on failure
   */
  @Deprecated(forRemoval = true)
  default void getRoutes(final RoutingRequest routingRequest,
      final VibeApiSingleCallback<RoutingResponse> onSuccess,
      final VibeApiErrorCallback onFailure) {
    // Same parameters as findRoutes, forwarded in the same order. It exists only as the older
    // name, and overriding findRoutes covers it.
    findRoutes(routingRequest, onSuccess, onFailure);
  }

  /**
   * Get routes based on the parameters provided in the RoutingRequest.
   *
   * @param routingRequest a RoutingRequest object, that contains the search parameters.
   * @param onSuccess to receive the result on success
   * @param onFailure to receive the result on failure
   */
  void findRoutes(final RoutingRequest routingRequest,
      final VibeApiSingleCallback<RoutingResponse> onSuccess,
      final VibeApiErrorCallback onFailure);

  /**
   * Get journeys based on the parameters provided in the RoutingRequest.
   *
   * @param routingRequest a RoutingRequest object, that contains the search parameters.
   * @param callback an ApiCallback to receive a list of journeys or info about any error
   */
  @Deprecated(forRemoval = true)
  void getJourneys(final RoutingRequest routingRequest,
      final VibeApiCallback<List<VibeJourney>> callback);

  /**
   * Get the stops based on the parameters provided in the {@link StopRequest}.
   *
   * @param request A {@link StopRequest} object, that contains the search parameters.
   * @param callback An {@link VibeApiCallback} to receive a list of Stops or info about any error.
   */
  @Deprecated(forRemoval = true)
  default void getStops(final StopRequest request,
      final VibeApiCallback<List<Stop>> callback) {
    // Forwards to the three-argument findStops, using the callback for both outcomes.
    findStops(request, callback, callback);
  }

  /**
   * Get the stops based on the parameters provided in the {@link StopRequest}.
   *
   * @param request A {@link StopRequest} object, that contains the search parameters.
   * @param onSuccess to receive the result on success
   * @param onFailure to receive the result on failure
   */
  @Deprecated(forRemoval = true)
  void findStops(final StopRequest request,
      final VibeApiSingleCallback<List<Stop>> onSuccess, final VibeApiErrorCallback onFailure);

  /**
   * Get the details of a specific transport trip.
   *
   * @param transportTripsRequest to define the transport trip
   * @param callback an ApiCallback to receive the result
   */
  @Deprecated(forRemoval = true)
  default void getTransportTrip(
      final TransportTripsRequest transportTripsRequest,
      final VibeApiCallback<VibeTransportTrip> callback) {
    // Forwards to fetchTransportTrip, which yields a VibeTransportTrip. fetchTransportTripDetails
    // is a separate method returning TransportTrip, and this wrapper never reaches it.
    fetchTransportTrip(transportTripsRequest, callback, callback);
  }

  /**
   * Get the details of a specific transport trip.
   *
   * @param transportTripsRequest to define the transport trip
   * @param onSuccess to receive the result on success
   * @param onFailure to receive the result on failure
   */
  @Deprecated(forRemoval = true)
  void fetchTransportTrip(
      final TransportTripsRequest transportTripsRequest,
      final VibeApiSingleCallback<VibeTransportTrip> onSuccess,
      final VibeApiErrorCallback onFailure);

  /**
   * Get the details of a specific transport trip.
   *
   * @param transportTripsRequest to define the transport trip
   * @param onSuccess to receive the result on success
   * @param onFailure to receive the result on failure
   */
  void fetchTransportTripDetails(
      final TransportTripsRequest transportTripsRequest,
      final VibeApiSingleCallback<TransportTrip> onSuccess,
      final VibeApiErrorCallback onFailure);

  /**
   * Get the departure board based on the parameters provided in the {@link DeparturesRequest}.
   *
   * @param request A {@link DeparturesRequest} object, that contains the search parameters.
   * @param callback An {@link VibeApiCallback} to receive a list of Departures or info about any
   *                 error.
   */
  @Deprecated(forRemoval = true)
  default void getDepartureBoard(final DeparturesRequest request,
      final VibeApiCallback<DepartureBoard> callback) {
    // Forwards to fetchDepartureBoard, using one callback for both success and failure.
    fetchDepartureBoard(request, callback, callback);
  }

  /**
   * Get the departure board based on the parameters provided in the {@link DeparturesRequest}.
   *
   * @param request A {@link DeparturesRequest} object, that contains the search parameters.
   * @param onSuccess to receive the result on success
   * @param onFailure to receive the result on failure
   */
  @Deprecated(forRemoval = true)
  void fetchDepartureBoard(final DeparturesRequest request,
      final VibeApiSingleCallback<DepartureBoard> onSuccess,
      final VibeApiErrorCallback onFailure);

  /**
   * Fetch the departures based on the parameters provided in the {@link DeparturesRequest}.
   *
   * @param request A {@link DeparturesRequest} object, that contains the search parameters.
   * @param callback An {@link VibeApiCallback} to receive a list of Departures or info about any
   *                 error.
   */
  @Deprecated(forRemoval = true)
  default void getDepartures(final DeparturesRequest request,
      final VibeApiCallback<List<Departure>> callback) {
    // Forwards to fetchDepartures, the non-deprecated method. The callback receives the list on
    // success and the error otherwise.
    fetchDepartures(request, callback, callback);
  }

  /**
   * Get the departures based on the parameters provided in the {@link DeparturesRequest}.
   *
   * @param request A {@link DeparturesRequest} object, that contains the search parameters.
   * @param onSuccess to receive the result on success
   * @param onFailure to receive the result on failure
   */
  void fetchDepartures(final DeparturesRequest request,
      final VibeApiSingleCallback<List<Departure>> onSuccess,
      final VibeApiErrorCallback onFailure);

  /**
   * Get the POIs based on the parameters provided in the {@link PoiRequest}.
   *
   * @param poiRequest A {@link PoiRequest} object, that contains the search parameters.
   * @param callback An {@link VibeApiCallback} to receive a list of Pois or info about any error.
   */
  @Deprecated(forRemoval = true)
  default void findPois(final PoiRequest poiRequest,
      final VibeApiCallback<List<? extends Poi>> callback) {
    // This calls the three-argument findPois overload, not itself. The arity differs, so there is
    // no recursion. If the overload were removed, this line would fail to compile rather than
    // loop.
    findPois(poiRequest, callback, callback);
  }

  /**
   * Get the POIs based on the parameters provided in the {@link PoiRequest}.
   *
   * @param poiRequest A {@link PoiRequest} object, that contains the search parameters.
   * @param onSuccess to receive the result on success
   * @param onFailure to receive the result on failure
   */
  @Deprecated(forRemoval = true)
  void findPois(final PoiRequest poiRequest,
      final VibeApiSingleCallback<List<? extends Poi>> onSuccess,
      final VibeApiErrorCallback onFailure);

  /**
   * Get the history of previous routing searches.
   *
   * @param callback an ApiCallback to receive the history or information about any error.
   */
  @Deprecated(forRemoval = true)
  default void getSearchHistory(
      final VibeApiCallback<List<RoutingRequest>> callback) {
    // Forwards to fetchSearchHistory, using the callback for both outcomes. Overriding
    // fetchSearchHistory covers both names.
    fetchSearchHistory(callback, callback);
  }

  /**
   * Get the history of previous routing searches.
   *
   * @param onSuccess to receive the result on success
   * @param onFailure to receive the result on failure
   */
  void fetchSearchHistory(final VibeApiSingleCallback<List<RoutingRequest>> onSuccess,
      final VibeApiErrorCallback onFailure);
}
