package com.cyletec.internal;

import com.cyletec.model.domain.mobility.TrafficCongestion;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Converter of {@link TrafficCongestion} to json string.
 */
public final class TrafficCongestionJsonConverter {

    private final ObjectMapper mapper;
    private final MetricsSink2 errorLogger;

    /**
     * Create converter instance.
     *
     * @param mapper      json parser
     * @param errorLogger receiver of parsing error metrics
     */
    public TrafficCongestionJsonConverter(final ObjectMapper mapper, final MetricsSink2 errorLogger) {
        this.mapper = mapper;
        this.errorLogger = errorLogger;
    }

    /**
     * Convert {@link List} of {@link TrafficCongestion} to json string.
     *
     * @param objects list of object to convert
     * @return json string or null if object is null
     */
    public final String toJson(final ArrayList<TrafficCongestion> objects) {
        // toJson takes an ArrayList while fromJson returns a List, so a parsed result must be
        // copied before it can be written back.
        if (objects == null) {
            return null;
        }
        try {
            return mapper.writeValueAsString(objects);
        }
        catch (JsonProcessingException e) {
            // A write failure is reported and yields null, the same as a null list.
            ErrorReporter.reportError(
                    JsonErrorFactory.create(e, "Error while parsing from list of object to json array string"),
                    TrafficCongestion.class,
                    errorLogger);
            return null;
        }
    }

    /**
     * Convert json string to {@link List} of {@link TrafficCongestion}.
     *
     * @param json json string
     * @return {@link List} of {@link TrafficCongestion} or null if json string is null
     */
    public final List<TrafficCongestion> fromJson(final String json) {
        if (json == null) {
            return null;
        }
        try {
            // The built collection type keeps TrafficCongestion as the element type despite
            // erasure.
            return mapper.readValue(json,
                    TypeFactory.defaultInstance().constructCollectionType(List.class, TrafficCongestion.class));
        }
        catch (JsonProcessingException e) {
            // A parse failure is reported with the target class and yields an empty list, so null
            // means only null input.
            errorLogger.submitMetric(JsonErrorFactory.create(e, "Error while parsing from json string to object")
                    .withTargetClass(TrafficCongestion.class)
                    .build());
            return Collections.emptyList();
        }
    }
}
