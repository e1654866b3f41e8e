/*
 * Jackson-mapped record of one trip search: its recording time, routing and departure requests,
 * and departure and arrival POIs. Unknown JSON properties are ignored on read. NON_DEFAULT leaves
 * out fields still at their defaults (0 timestamp, null references) on write.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.place.Poi;
import com.cyletec.model.domain.routing.DeparturesRequest;
import com.cyletec.model.domain.routing.RoutingRequest;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class TripRecord {
    @JsonProperty("timestamp")
    private final long timestamp;

    @JsonProperty("routingRequest")
    private final RoutingRequest routingRequest;

    @JsonProperty("departureRequest")
    private final DeparturesRequest departureRequest;

    @JsonProperty("departurePoi")
    private final Poi departurePoi;

    @JsonProperty("arrivalPoi")
    private final Poi arrivalPoi;

    /**
     * Gives Jackson an instance with default values to fill through the annotated fields.
     */
    private TripRecord() {
        this(0, null, null, null, null);
    }

    public TripRecord(
            long recordedAt,
            RoutingRequest request,
            DeparturesRequest boardingRequest,
            Poi fromPlace,
            Poi toPlace) {
        timestamp = recordedAt;
        routingRequest = request;
        departureRequest = boardingRequest;
        departurePoi = fromPlace;
        arrivalPoi = toPlace;
    }

    public final Poi getArrivalPoi() {
        return arrivalPoi;
    }

    public final Poi getDeparturePoi() {
        return departurePoi;
    }

    public final DeparturesRequest getDepartureRequest() {
        return departureRequest;
    }

    public final RoutingRequest getRoutingRequest() {
        return routingRequest;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        var that = (TripRecord) o;
        // Only the timestamp counts, so two records from the same millisecond with different
        // requests are equal and a HashSet keeps just one.
        return timestamp == that.timestamp;
    }

    @Override
    public final int hashCode() {
        // Hashes the timestamp alone, matching equals.
        return Objects.hash(timestamp);
    }
}
