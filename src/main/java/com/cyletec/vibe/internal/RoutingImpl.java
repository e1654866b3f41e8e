/*
 * Adapts a routing data source to the Routing callback API. Each public method asks routingApi for
 * one reactive Single and passes it, with the caller's callbacks, to
 * ApiCallbackUtils.subscribeSingle. Only fetchTransportTrip reshapes the result: it maps the
 * source's TransportTrip through convertTransportTrip and convertTripStop into the
 * VibeTransportTrip form before subscribing. fetchTransportTripDetails delivers the same trip
 * unchanged. The class holds no state besides the data source, so its calls need no particular
 * order.
 */
package com.cyletec.vibe.internal;

import com.cyletec.internal.ApiCallbackUtils;
import com.cyletec.internal.EnumJson;
import com.cyletec.internal.RoutingDataSource;
import com.cyletec.model.api.VibeApiCallback;
import com.cyletec.model.api.VibeApiErrorCallback;
import com.cyletec.model.api.VibeApiSingleCallback;
import com.cyletec.model.domain.journey.VibeJourney;
import com.cyletec.model.domain.journey.VibeTransportTrip;
import com.cyletec.model.domain.journey.VibeTripStop;
import com.cyletec.model.domain.journey.VibeTripStopStatus;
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
import com.cyletec.model.domain.routing.TripStop;
import com.cyletec.vibe.Routing;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Deprecation warnings are suppressed because several implemented interface methods and both
 * converters below are marked for removal.
 */
@SuppressWarnings("deprecation")
class RoutingImpl implements Routing {
    /**
     * This is the only dependency, and every request is delegated to it.
     */
    private final RoutingDataSource routingApi;

    RoutingImpl(final RoutingDataSource routingApi) {
        this.routingApi = routingApi;
    }

    @Override
    @Deprecated(forRemoval = true)
    public void fetchDepartureBoard(final DeparturesRequest request,
            final VibeApiSingleCallback<DepartureBoard> callback,
            final VibeApiErrorCallback errorCallback) {
        ApiCallbackUtils.subscribeSingle(routingApi.getDepartureBoard(request), callback, errorCallback);
    }

    @Override
    public void fetchDepartures(final DeparturesRequest request,
            final VibeApiSingleCallback<List<Departure>> callback,
            final VibeApiErrorCallback errorCallback) {
        ApiCallbackUtils.subscribeSingle(routingApi.getDepartures(request), callback, errorCallback);
    }

    @Override
    public void fetchSearchHistory(final VibeApiSingleCallback<List<RoutingRequest>> callback,
            final VibeApiErrorCallback errorCallback) {
        // This method takes no request; the history is whatever getPendingRequests yields,
        // delivered as a list of RoutingRequest.
        ApiCallbackUtils.subscribeSingle(routingApi.getPendingRequests(), callback, errorCallback);
    }

    @Override
    public void fetchTransportTrip(final TransportTripsRequest request,
            final VibeApiSingleCallback<VibeTransportTrip> callback,
            final VibeApiErrorCallback errorCallback) {
        // The conversion runs inside the Single's map, so an exception thrown while converting
        // stops or times becomes the Single's error instead of a success value.
        ApiCallbackUtils.subscribeSingle(routingApi.getTransportTrip(request).map(this::convertTransportTrip), callback, errorCallback);
    }

    @Override
    public void fetchTransportTripDetails(final TransportTripsRequest request,
            final VibeApiSingleCallback<TransportTrip> callback,
            final VibeApiErrorCallback errorCallback) {
        // This uses the same source call as fetchTransportTrip, but the TransportTrip is delivered
        // as is, keeping its instants and time zone objects instead of epoch milliseconds and zone
        // ID strings.
        ApiCallbackUtils.subscribeSingle(routingApi.getTransportTrip(request), callback, errorCallback);
    }

    @Override
    @Deprecated(forRemoval = true)
    public void findPois(final PoiRequest request,
            final VibeApiSingleCallback<List<? extends Poi>> callback,
            final VibeApiErrorCallback errorCallback) {
        ApiCallbackUtils.subscribeSingle(routingApi.getPois(request), callback, errorCallback);
    }

    @Override
    public void findRoutes(final RoutingRequest request,
            final VibeApiSingleCallback<RoutingResponse> callback,
            final VibeApiErrorCallback errorCallback) {
        ApiCallbackUtils.subscribeSingle(routingApi.getRoutes(request), callback, errorCallback);
    }

    @Override
    @Deprecated(forRemoval = true)
    public void findStops(final StopRequest request,
            final VibeApiSingleCallback<List<Stop>> callback,
            final VibeApiErrorCallback errorCallback) {
        ApiCallbackUtils.subscribeSingle(routingApi.getStops(request), callback, errorCallback);
    }

    @Override
    @Deprecated(forRemoval = true)
    public void getJourneys(final RoutingRequest request,
            final VibeApiCallback<List<VibeJourney>> callback) {
        // The single VibeApiCallback is passed as both the success and the error callback, so one
        // object receives either outcome.
        ApiCallbackUtils.subscribeSingle(routingApi.getJourneys(request), callback, callback);
    }

    /**
     * Rebuilds the trip in the VibeTransportTrip shape. Stops are converted one by one, and
     * Collectors.toList keeps their source order. Service messages, the polyline and the cancelled
     * flag are passed through as they are.
     */
    @Deprecated(forRemoval = true)
    private VibeTransportTrip convertTransportTrip(final TransportTrip t) {
        return new VibeTransportTrip(
                t.getStops().stream().map(this::convertTripStop).collect(Collectors.toList()),
                null, t.getServiceMessages(), t.getPolyline(), t.isCancelled()
        );
    }

    /**
     * Flattens one TripStop into the positional argument order of the VibeTripStop constructor.
     * The status crosses between the two enum types by name: EnumJson.enumToString gives the
     * source status's string form, and enumFromString looks that string up in VibeTripStopStatus.
     */
    @Deprecated(forRemoval = true)
    private VibeTripStop convertTripStop(final TripStop stop) {
        // Each nullable time becomes epoch milliseconds and each time zone becomes its ID string,
        // while null stays null instead of throwing. For example, an instant one second after the
        // epoch becomes 1000, and a missing arrivalActual becomes a null argument.
        return new VibeTripStop(
                stop.getStopIndex(),
                stop.getStop(),
                stop.getArrivalPlanned() == null ? null : stop.getArrivalPlanned().toEpochMilli(),
                stop.getArrivalActual() == null ? null : stop.getArrivalActual().toEpochMilli(),
                stop.getArrivalTimezone() == null ? null : stop.getArrivalTimezone().getId(),
                stop.getArrivalPlatformPlanned(),
                stop.getArrivalPlatformActual(),
                stop.getDeparturePlanned() == null ? null : stop.getDeparturePlanned().toEpochMilli(),
                stop.getDepartureActual() == null ? null : stop.getDepartureActual().toEpochMilli(),
                stop.getDepartureTimezone() == null ? null : stop.getDepartureTimezone().getId(),
                stop.getDeparturePlatformPlanned(),
                stop.getDeparturePlatformActual(),
                stop.getFirstClassOccupancy(),
                stop.getSecondClassOccupancy(),
                stop.getHeadsign(),
                EnumJson.enumFromString(VibeTripStopStatus.class, EnumJson.enumToString(stop.getStatus()))
        );
    }
}
