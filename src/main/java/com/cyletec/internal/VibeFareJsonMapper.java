/*
 * Converts lists of VibeFare to and from JSON strings with the injected ObjectMapper. Jackson
 * failures are reported to MetricsSink2 as ParsingErrorMetric builders tagged with VibeFare, not
 * thrown. Both directions pass a null input straight through as null. On failure they differ:
 * toJson returns null, while fromJson returns an empty list, so bad JSON can be told apart from
 * null input only when reading.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.journey.VibeFare;
import com.cyletec.data.api.model.metrics.ParsingErrorMetric;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class VibeFareJsonMapper {
    private final ObjectMapper mapper;
    private final MetricsSink2 reporter;

    public VibeFareJsonMapper(ObjectMapper mapper, MetricsSink2 reporter) {
        this.mapper = mapper;
        this.reporter = reporter;
    }

    /**
     * @param vibeFares {@link List} of {@link VibeFare}, can be null
     * @return {@link String} converted from object list
     */
    public final String toJson(ArrayList<VibeFare> vibeFares) {
        if (vibeFares == null) {
            return null;
        }
        try {
            return mapper.writeValueAsString(vibeFares);
        } catch (JsonProcessingException e) {
            // This path reports through ErrorReporter with the target class and the sink, whereas
            // fromJson sets the target class and submits the built metric itself.
            ErrorReporter.reportError(
                    (ParsingErrorMetric.Builder) JsonErrorFactory.create(e, "Error while parsing from list of object to json array string"),
                    VibeFare.class, reporter);
            return null;
        }
    }

    /**
     * @param value json string to be deserialized into List of {@link VibeFare}
     * @return {@link List} of {@link VibeFare}, can be null
     */
    public final List<VibeFare> fromJson(String value) {
        if (value == null) {
            return null;
        }
        try {
            // The collection type gives Jackson VibeFare as the element type, so elements come
            // back as VibeFare objects rather than generic maps.
            return mapper.readValue(value,
                    TypeFactory.defaultInstance().constructCollectionType(List.class, VibeFare.class));
        } catch (JsonProcessingException e) {
            reporter.submitMetric(((ParsingErrorMetric.Builder) JsonErrorFactory.create(e,
                    "Error while parsing VibeFare from json array string to list of object"))
                    .withTargetClass(VibeFare.class)
                    .build());
            return Collections.emptyList();
        }
    }
}
