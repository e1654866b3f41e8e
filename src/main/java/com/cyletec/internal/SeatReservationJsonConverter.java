/*
 * Converts lists of seat reservations to and from JSON array strings with the injected
 * ObjectMapper. Null input maps to null in both directions. Jackson failures are reported as
 * ParsingErrorMetric through the metrics sink instead of being thrown: a failed write returns
 * null, and a failed read returns an empty list.
 */
package com.cyletec.internal;

import com.cyletec.data.api.model.metrics.ParsingErrorMetric;
import com.cyletec.model.domain.journey.VibeSeatReservation;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.util.Collections;
import java.util.List;

public final class SeatReservationJsonConverter {
    private final ObjectMapper objectMapper;
    private final MetricsSink2 logger;

    public final String toJson(List<VibeSeatReservation> list) {
        if (list == null) {
            return null;
        }
        try {
            return this.objectMapper.writeValueAsString(list);
        } catch (JsonProcessingException e) {
            MetricsSink2 metricsSink = this.logger;
            // Reported through ErrorReporter, whereas fromJson builds and submits the metric
            // itself; both tag VibeSeatReservation as the target class.
            ErrorReporter.reportError((ParsingErrorMetric.Builder) JsonErrorFactory.create(e,
                    "Error while parsing from list of object to json array string"), VibeSeatReservation.class, metricsSink);
            return null;
        }
    }

    public final List<VibeSeatReservation> fromJson(String json) {
        if (json == null) {
            return null;
        }
        try {
            // constructCollectionType passes the element type, which List.class alone lacks, so
            // elements are read as VibeSeatReservation instead of generic maps.
            return (List) this.objectMapper.readValue(json,
                    TypeFactory.defaultInstance().constructCollectionType(List.class, VibeSeatReservation.class));
        } catch (JsonProcessingException e) {
            this.logger.submitMetric(((ParsingErrorMetric.Builder) JsonErrorFactory.create(e,
                    "Error while parsing from json array string to list of object"))
                    .withTargetClass(VibeSeatReservation.class).build());
            return Collections.emptyList();
        }
    }

    public SeatReservationJsonConverter(ObjectMapper objectMapper, MetricsSink2 metricsSink) {
        this.objectMapper = objectMapper;
        this.logger = metricsSink;
    }
}
