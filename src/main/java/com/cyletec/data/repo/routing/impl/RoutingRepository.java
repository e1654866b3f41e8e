/*
 * Turns domain search requests into flat string query maps for the routing API client, calls that
 * client, and unwraps each reactive reply into domain models. Most public methods build a fresh
 * ConcurrentHashMap, add the region name from the provider when it is non-null, add optional
 * values only when they are set or positive, and then call one RoutingApi method. Shared helpers
 * build prefixed place keys, comma-joined value sets, the merged mode list and a JSON filter that
 * maps each mode to its stop types. Serialization failures are sent to the metrics sink and
 * replaced with fallback strings, so the request still goes out. getRouting instead posts a built
 * request object and converts the nested reply with toRoutingResponse.
 */
package com.cyletec.data.repo.routing.impl;

import com.cyletec.data.api.model.metrics.ParsingErrorMetric;
import com.cyletec.data.api.model.routing.RoutingResponse2;
import com.cyletec.internal.DataResponse4;
import com.cyletec.internal.DeparturesResponse;
import com.cyletec.internal.DepartureBoardResponse;
import com.cyletec.internal.EnumJson;
import com.cyletec.internal.ErrorReporter;
import com.cyletec.internal.FeatureToggle;
import com.cyletec.internal.JourneySearchResponse;
import com.cyletec.internal.JsonErrorFactory;
import com.cyletec.internal.MetricsPublisher;
import com.cyletec.internal.MetricsSink2;
import com.cyletec.internal.RouteSearchRequest;
import com.cyletec.internal.RoutingApi;
import com.cyletec.internal.TransportApi;
import com.cyletec.internal.TripResult;
import com.cyletec.model.domain.ModeOfTransport;
import com.cyletec.model.domain.journey.JourneyAlternative;
import com.cyletec.model.domain.journey.VibeJourney;
import com.cyletec.model.domain.place.GeoCoordinates;
import com.cyletec.model.domain.place.Poi;
import com.cyletec.model.domain.routing.Departure;
import com.cyletec.model.domain.routing.DepartureBoard;
import com.cyletec.model.domain.routing.DeparturesRequest;
import com.cyletec.model.domain.routing.PoiRequest;
import com.cyletec.model.domain.routing.RouteRequestPoi;
import com.cyletec.model.domain.routing.RoutingRequest;
import com.cyletec.model.domain.routing.RoutingResponse;
import com.cyletec.model.domain.routing.Stop;
import com.cyletec.model.domain.routing.StopRequest;
import com.cyletec.model.domain.routing.StopType;
import com.cyletec.model.domain.routing.TransportTrip;
import com.cyletec.model.domain.routing.TransportTripsRequest;
import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.reactivex.rxjava3.core.Single;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Repository for the routing API endpoints, mapping input to request parameters and converting output from the
 * service.
 */
public class RoutingRepository implements TransportApi {
    /**
     * Client that every public method calls; the methods only add parameters and map the reply.
     */
    private final RoutingApi api;
    /**
     * Only getName is read, and it is read on each call, so a changed name applies from the next
     * request on.
     */
    private final FeatureToggle regionProvider;
    /**
     * Serializes enums and subscriptions to JSON text; where a bare name is needed, the
     * surrounding quote characters are removed afterwards.
     */
    private final ObjectMapper mapper;

    /**
     * Receives a parsing error metric whenever a value cannot be serialized; the request then
     * continues with a fallback value.
     */
    private final MetricsSink2 errorReporter;

    /**
     * Constructor that injects the routing API.
     *
     * @param api to a set of routing API calls.
     * @param regionProvider is a Region provider for API calls.
     * @param mapper is a JSON mapper.
     * @param errorReporter is a Error reporter.
     */
    public RoutingRepository(RoutingApi api, FeatureToggle regionProvider, ObjectMapper mapper,
            MetricsPublisher errorReporter) {
        this.api = api;
        this.regionProvider = regionProvider;
        this.mapper = mapper;
        this.errorReporter = errorReporter;
    }

    /**
     * Retrieves journeys for the data provided in the request.
     *
     * @param searchRequest with provided data.
     * @return Single of journey list
     */
    @Deprecated(forRemoval = true)
    @Override
    public final Single<List<VibeJourney>> getJourneys(RoutingRequest searchRequest) {
        // ConcurrentHashMap throws NullPointerException on a null value, so every optional value
        // below is checked before put, and language always gets a non-null default.
        ConcurrentHashMap<String, String> parameters = new ConcurrentHashMap<>();
        if (regionProvider.getName() != null) {
            parameters.put("region", regionProvider.getName());
        }
        // a non-positive limit falls back to 5
        final int journeysLimit = searchRequest.getResultLimit() <= 0 ? 5 : searchRequest.getResultLimit();
        // A result limit of 0 or -3 sends limit=5, and 12 sends limit=12.
        parameters.put("limit", Integer.toString(journeysLimit));
        // With no language on the request, the JVM default locale's language code is sent instead.
        parameters.put("language", searchRequest.getLanguage() == null
                ? Locale.getDefault().getLanguage()
                : searchRequest.getLanguage());
        // buildPoiParams reads the place without a null check, so from and to must be set here,
        // while via is checked first; the keys come out as fromId, fromLat, toName and so on.
        parameters.putAll(buildPoiParams(searchRequest.getFrom(), "from"));
        parameters.putAll(buildPoiParams(searchRequest.getTo(), "to"));
        if (searchRequest.getVia() != null) {
            parameters.putAll(buildPoiParams(searchRequest.getVia(), "via"));
        }
        if (searchRequest.useDirectOnly()) {
            parameters.put("directOnly", Boolean.TRUE.toString());
        }
        // Both mode lists are merged into one comma-joined mode value, and the key is sent when
        // either list has entries.
        if (!searchRequest.getModes().isEmpty() || !searchRequest.getTransportModes().isEmpty()) {
            parameters.put("mode", buildModeParam(searchRequest));
        }

        if (searchRequest.isCancelledExcluded()) {
            parameters.put("excludeCancelled", Boolean.TRUE.toString());
        }
        // Timestamps count as set only when positive, so 0 or a negative value leaves the key out.
        if (searchRequest.getArriveByTimestamp() > 0) {
            parameters.put("arrivalTime", Long.toString(searchRequest.getArriveByTimestamp()));
        }
        if (searchRequest.getDepartAfterTimestamp() > 0) {
            parameters.put("departureTime",
                    Long.toString(searchRequest.getDepartAfterTimestamp()));
        }
        if (searchRequest.withWheelChairAccessibility()) {
            parameters.put("accessibility", "wheelchair");
        }
        if (searchRequest.getMobilityServices().size() > 0) {
            parameters.put("mobilityService", joinValues(searchRequest.getMobilityServices()));
        }
        if (searchRequest.isLegReplacement()) {
            parameters.put("legReplacement", Boolean.TRUE.toString());
        }
        if (searchRequest.isIntermodal()) {
            parameters.put("intermodal", Boolean.TRUE.toString());
        }
        if (searchRequest.getNumAdults() != null) {
            parameters.put("numAdults", searchRequest.getNumAdults().toString());
        }
        if (searchRequest.getNumChildren() != null) {
            parameters.put("numChildren", searchRequest.getNumChildren().toString());
        }

        // Subscriptions are sent as a JSON string; if serialization fails, the error is reported
        // with Map as the target class and "all" is sent instead.
        if (!searchRequest.getSubscriptions().isEmpty()) {
            String subscriptions;
            try {
                subscriptions = mapper.writeValueAsString(searchRequest.getSubscriptions());
            } catch (JsonProcessingException e) {
                final ParsingErrorMetric errorMetric =
                        JsonErrorFactory.create(e, "Error while parsing from object to json string")
                                .withTargetClass(Map.class)
                                .build();
                errorReporter.submitMetric(errorMetric);
                subscriptions = "all";
            }
            // An empty serialized result is also replaced by "all", so the subscriptions parameter
            // is never blank.
            if (subscriptions.isEmpty()) {
                subscriptions = "all";
            }
            parameters.put("subscriptions", subscriptions);
        }

        if (searchRequest.getReturnArriveByTimestamp() > 0) {
            parameters.put("returnArrivalTime",
                    Long.toString(searchRequest.getReturnArriveByTimestamp()));
        }
        if (searchRequest.getReturnDepartAfterTimestamp() > 0) {
            parameters.put("returnDepartureTime",
                    Long.toString(searchRequest.getReturnDepartAfterTimestamp()));
        }
        if (searchRequest.getBefore() != null) {
            parameters.put("before", searchRequest.getBefore());
        }
        if (searchRequest.getAfter() != null) {
            parameters.put("after", searchRequest.getAfter());
        }
        if (searchRequest.getRequestGroupId() != null) {
            parameters.put("requestGroupId", searchRequest.getRequestGroupId());
        }

        return api.getJourney(parameters)
                .flatMap(journeysResponse -> {
                    // OK and ZERO_RESULTS both succeed and pass on the journey list; any other
                    // status fails the Single with an IOException whose message is the status
                    // code's string form.
                    switch (journeysResponse.getStatusCode()) {
                        case OK:
                        case ZERO_RESULTS:
                            return Single.just(journeysResponse.getJourneys());
                        default:
                            return Single.error(new IOException(
                                    EnumJson.enumToString(journeysResponse.getStatusCode())));
                    }
                });
    }

    /**
     * Get the departure board.
     *
     * @param searchRequest with provided data.
     * @return Single of DepartureBoard
     */
    @Deprecated(forRemoval = true)
    @Override
    public final Single<DepartureBoard> getDepartureBoard(DeparturesRequest searchRequest) {
        // Reuses the parameters shared with getDepartures and adds service only for the board
        // request.
        ConcurrentHashMap<String, String> parameters = buildDeparturesParams(searchRequest);
        // The size check means joinValues always gets a non-empty set here and never falls back to
        // "all".
        if (searchRequest.getServices().size() > 0) {
            parameters.put("service", joinValues(searchRequest.getServices()));
        }
        return api.getDeparturesV2(parameters)
                .map(DepartureBoardResponse::getDepartureBoard);
    }

    /**
     * Get POIs.
     *
     * @param searchRequest with provided data.
     * @return Single of POI list
     */
    @Override
    public final Single<List<? extends Poi>> getPois(PoiRequest searchRequest) {
        ConcurrentHashMap<String, String> parameters = new ConcurrentHashMap<>();
        // The box is sent only when both corners are present: the south-west corner gives the
        // minimums and the north-east corner the maximums. A south-west corner of (47.1, 8.2) and
        // a north-east corner of (47.5, 8.7) give minLat 47.1, minLon 8.2, maxLat 47.5 and maxLon
        // 8.7.
        if (searchRequest.getBoundingBoxNorthEastCorner() != null
                && searchRequest.getBoundingBoxSouthWestCorner() != null) {
            parameters.put("minLat",
                    String.valueOf(searchRequest.getBoundingBoxSouthWestCorner().getLat()));
            parameters.put("minLon",
                    String.valueOf(searchRequest.getBoundingBoxSouthWestCorner().getLon()));
            parameters.put("maxLat",
                    String.valueOf(searchRequest.getBoundingBoxNorthEastCorner().getLat()));
            parameters.put("maxLon",
                    String.valueOf(searchRequest.getBoundingBoxNorthEastCorner().getLon()));
        }
        if (searchRequest.getUserPosition() != null) {
            parameters.put("userLat", String.valueOf(searchRequest.getUserPosition().getLat()));
            parameters.put("userLon", String.valueOf(searchRequest.getUserPosition().getLon()));
        }
        if (regionProvider.getName() != null) {
            parameters.put("region", regionProvider.getName());
        }
        if (searchRequest.getPlaceTypeFilter().size() > 0) {
            parameters.put("poiType", joinValues(searchRequest.getPlaceTypeFilter()));
        }
        if (searchRequest.getStopFilter().size() > 0) {
            parameters.put("stopType", joinValues(searchRequest.getStopFilter()));
        }
        if (searchRequest.getLimit() != null) {
            parameters.put("limit", searchRequest.getLimit().toString());
        }
        if (searchRequest.getMobilityServices().size() > 0) {
            parameters.put("mobilityService", joinValues(searchRequest.getMobilityServices()));
        }
        if (searchRequest.getMotStopFilters().size() > 0) {
            // Sends a JSON object that maps each mode to an array of stop type names; see
            // serializeModes.
            parameters.put("stopFilter", serializeModes(searchRequest.getMotStopFilters()));
        }
        if (searchRequest.getQuery() != null) {
            parameters.put("query", searchRequest.getQuery());
        }

        // Only the POI list is kept from the response wrapper.
        return api.getPois(parameters).map(RoutingResponse2::getPois);
    }

    /**
     * Get Stops.
     *
     * @param searchStopRequest with provided data.
     * @return Single of stop list
     */
    @Override
    public final Single<List<Stop>> getStops(StopRequest searchStopRequest) {
        ConcurrentHashMap<String, String> parameters = new ConcurrentHashMap<>();

        if (regionProvider.getName() != null) {
            parameters.put("region", regionProvider.getName());
        }

        if (searchStopRequest.getLimit() != null) {
            parameters.put("limit", searchStopRequest.getLimit().toString());
        }

        GeoCoordinates nearBy = searchStopRequest.getNearBy();
        if (nearBy != null) {
            // Double.toString and String.valueOf give the same text for a double, so the
            // coordinates are formatted as in the other methods.
            parameters.put("nearbyLat", Double.toString(nearBy.getLat()));
            parameters.put("nearbyLon", Double.toString(nearBy.getLon()));
        }
        if (searchStopRequest.getQuery() != null) {
            parameters.put("query", searchStopRequest.getQuery());
        }
        // Single.just inside flatMap amounts to a plain map of the wrapper to its stop list.
        return api.getStops(parameters)
                .flatMap(stopsResponse -> Single.just(stopsResponse.getStops()));
    }

    /**
     * Copies the outbound and return journeys and the search, fare and paging fields from the
     * response data, and turns each journey nudge into a JourneyAlternative made of its journey id
     * and type. The data and its nudge list must be non-null, because both are dereferenced.
     */
    private RoutingResponse toRoutingResponse(DataResponse4 routingResponse) {
        JourneySearchResponse data = routingResponse.getData();

        return new RoutingResponse.Builder()
                .addOutboundJourneys(data.getOutboundJourneys())
                .addReturnJourneys(data.getReturnJourneys())
                .addJourneyAlternatives(data.getJourneyNudges().stream()
                        .map(nudge ->
                                new JourneyAlternative(nudge.getJourneyId(), nudge.getType()))
                        .collect(Collectors.toList()))
                .withSearchId(data.getSearchId())
                .withSearchExpiry(data.getSearchExpiry())
                .withFareProvider(data.getFareProvider())
                .withFareData(data.getFareData())
                .withPagingContext(data.getPagingContext())
                .build();
    }

    /**
     * Writes the mode-of-transport to stop-type filters as a JSON object; "all" when there are none.
     */
    private String serializeModes(Map<ModeOfTransport, Set<StopType>> modes) {
        // A null or empty map skips the generator and reaches the final return of "all".
        if (modes != null && !modes.isEmpty()) {
            try {
                // A streaming generator writes UTF-8 JSON into an in-memory buffer, and that
                // buffer is decoded into the returned string at the end.
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                JsonFactory jsonFactory = new JsonFactory();
                JsonGenerator generator = jsonFactory.createGenerator(bo, JsonEncoding.UTF8);
                generator.writeStartObject();
                modes.forEach((k, v) -> {
                    try {
                        // A null mode key becomes the field name "DEFAULT"; any other key is
                        // serialized by the mapper with its quote characters removed, so a JSON
                        // string value becomes the bare name.
                        final String key = k == null
                                ? "DEFAULT"
                                : mapper.writeValueAsString(k).replace("\"", "");
                        generator.writeFieldName(key);
                        String[] stops = v.stream()
                                .map(stopType -> {
                                    try {
                                        return mapper.writeValueAsString(stopType)
                                                .replace("\"", "");
                                    } catch (JsonProcessingException e) {
                                        // A stop type that fails to serialize is reported against
                                        // StopType, and the null it returns is then filtered out,
                                        // so it simply drops from that mode's array.
                                        ErrorReporter.reportError(JsonErrorFactory.create(
                                                        e,
                                                        "Error while parsing from object to json string"),
                                                StopType.class,
                                                errorReporter);
                                    }
                                    return null;
                                })
                                .filter(Objects::nonNull)
                                .toArray(String[]::new);
                        // Writes the remaining names as a JSON array, which is empty if every stop
                        // type for the mode failed.
                        generator.writeArray(stops, 0, stops.length);
                    } catch (IOException e) {
                        // The failure is reported against ModeOfTransport and forEach moves on to
                        // the next entry.
                        ErrorReporter.reportError(
                                new ParsingErrorMetric.Builder(e)
                                        .withMessage(
                                                "Error while parsing " + "from object to json "
                                                        + "string"),
                                ModeOfTransport.class,
                                errorReporter);
                    }
                });
                generator.writeEndObject();
                // Closing flushes the generator's buffered output into the byte stream; reading
                // the stream before this could return partial JSON.
                generator.close();
                return bo.toString(StandardCharsets.UTF_8.name());
            } catch (IOException e) {
                // If creating or finishing the generator fails, the result is "all", the same as
                // having no filters.
                return "all";
            }
        }
        return "all";
    }

    /**
     * Joins the values with commas; "all" when there are none.
     */
    private static String joinValues(final Set<?> values) {

        // Returns "all" for null or empty input, so callers always get a non-empty value to send.
        if ((values == null) || (!values.iterator().hasNext())) {
            return "all";
        }

        final Iterator<?> iterator = values.iterator();
        // The first element is written without a leading comma and each later one with a comma
        // before it, so {A, B, C} gives "A,B,C"; the order is whatever the set's iterator yields.
        final StringBuilder result = new StringBuilder().append(iterator.next());
        while (iterator.hasNext()) {
            result.append(",").append(iterator.next().toString());
        }
        return result.toString();
    }

    /**
     * Builds keys by appending a suffix to the prefix and skips null fields. With prefix "to", id
     * "123" and location (1.5, 2.5), the result is toId=123, toLat=1.5 and toLon=2.5, with no
     * toName or toUIC.
     */
    private static ConcurrentHashMap<String, String> buildPoiParams(RouteRequestPoi poi,
                                                                    final String prefix) {
        ConcurrentHashMap<String, String> parameters = new ConcurrentHashMap<>();

        String id = poi.getId();
        if (id != null) {
            parameters.put(prefix + "Id", id);
        }
        String name = poi.getName();
        if (name != null) {
            parameters.put(prefix + "Name", name);
        }
        GeoCoordinates location = poi.getLocation();
        if (location != null) {
            parameters.put(prefix + "Lat", Double.toString(location.getLat()));
            parameters.put(prefix + "Lon", Double.toString(location.getLon()));
        }
        String uicId = poi.getUicId();
        if (uicId != null) {
            parameters.put(prefix + "UIC", uicId);
        }
        return parameters;
    }

    private String buildModeParam(RoutingRequest searchRequest) {
        // Each mode is serialized by the mapper and its first and last characters, the JSON
        // quotes, are cut off; a failure reports a metric and gives "UNKNOWN". Both streams are
        // gathered into a set, so a mode that appears in both lists, or several failures, show up
        // only once in the joined value.
        return joinValues(Stream.concat(searchRequest.getModes().stream().map(mode -> {
            try {
                String stringified = mapper.writeValueAsString(mode);
                return stringified.substring(1, stringified.length() - 1);
            } catch (JsonProcessingException e) {
                final ParsingErrorMetric errorMetric =
                        JsonErrorFactory.create(e, "Error while parsing from object to json string")
                                .withTargetClass(ModeOfTransport.class)
                                .build();
                errorReporter.submitMetric(errorMetric);
                return "UNKNOWN";
            }
        }),
                searchRequest.getTransportModes().stream().map(mode -> {
                    try {
                        String stringified = mapper.writeValueAsString(mode);
                        return stringified.substring(1, stringified.length() - 1);
                    } catch (JsonProcessingException e) {
                        final ParsingErrorMetric errorMetric =
                                JsonErrorFactory.create(e,
                                                "Error while parsing from object to json string")
                                        .withTargetClass(ModeOfTransport.class)
                                        .build();
                        errorReporter.submitMetric(errorMetric);
                        return "UNKNOWN";
                    }
                })).collect(Collectors.toSet()));
    }

    /**
     * Shared by getDepartureBoard and getDepartures, so a change here affects both requests.
     * language is always set, and the other keys only when their values are non-null.
     */
    private ConcurrentHashMap<String, String> buildDeparturesParams(final DeparturesRequest searchRequest) {
        ConcurrentHashMap<String, String> parameters = new ConcurrentHashMap<>();

        if (regionProvider.getName() != null) {
            parameters.put("region", regionProvider.getName());
        }
        if (searchRequest.getLimit() != null) {
            parameters.put("limit", searchRequest.getLimit().toString());
        }
        parameters.put("language", searchRequest.getLanguage() == null
                ? Locale.getDefault().getLanguage()
                : searchRequest.getLanguage());

        if (searchRequest.getDepartureId() != null) {
            parameters.put("fromId", searchRequest.getDepartureId());
        }
        if (searchRequest.getDepartureName() != null) {
            parameters.put("fromName", searchRequest.getDepartureName());
        }
        if (searchRequest.getDepartAfter() != null) {
            // departAfter is sent as its toString text, not as epoch milliseconds as in
            // getTransportTrips.
            parameters.put("departureTime", searchRequest.getDepartAfter().toString());
        }
        if (searchRequest.getLocation() != null) {
            parameters.put("lat", String.valueOf(searchRequest.getLocation().getLat()));
            parameters.put("lon", String.valueOf(searchRequest.getLocation().getLon()));
        }
        if (searchRequest.getRadius() != null) {
            parameters.put("radius", searchRequest.getRadius().toString());
        }
        return parameters;
    }

    /**
     * Get Departures.
     *
     * @param searchRequest with provided data.
     * @return Single of departure list
     */
    @Override
    public final Single<List<Departure>> getDepartures(DeparturesRequest searchRequest) {
        // Sends the shared departures parameters without a service filter and keeps only the
        // departure list.
        return api.getDepartures(buildDeparturesParams(searchRequest))
                .map(DeparturesResponse::getDepartures);
    }

    /**
     * Retrieves Transport Trip for the data provided in the request.
     *
     * @param tripsRequest with provided data.
     * @return Single of TransportTrip
     */
    @Override
    public final Single<TransportTrip> getTransportTrips(TransportTripsRequest tripsRequest) {

        ConcurrentHashMap<String, String> parameters = new ConcurrentHashMap<>();

        if (regionProvider.getName() != null) {
            parameters.put("region", regionProvider.getName());
        }
        parameters.put("language", tripsRequest.getLanguage() == null
                ? Locale.getDefault().getLanguage()
                : tripsRequest.getLanguage());
        if (tripsRequest.getTimeOfTrip() != null) {
            // The trip time is sent as epoch milliseconds, so an instant one second after the
            // epoch gives "1000".
            parameters.put("tripTime", Long.toString(tripsRequest.getTimeOfTrip().toEpochMilli()));
        }

        // The trip id goes to the API as its own argument rather than as an entry in the parameter
        // map.
        return api.getTransportTrip(tripsRequest.getTripId(), parameters)
                .map(TripResult::getTrip);
    }

    /**
     * Retrieves routes for the data provided in the request.
     *
     * @param searchRequest with provided data.
     * @return Single of RoutingResponse
     */
    @Override
    public final Single<RoutingResponse> getRouting(final RoutingRequest searchRequest) {
        // Unlike the map-based methods, the region name is passed to the builder as it is, without
        // a null check, and the whole routing request is sent as a body; the reply is converted by
        // toRoutingResponse.
        return api
                .postJourney(new RouteSearchRequest.RouteSearchRequestBuilder(searchRequest)
                        .setRegion(regionProvider.getName())
                        .build())
                .map(this::toRoutingResponse);
    }

}
