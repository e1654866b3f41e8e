/*
 * Converts a string-to-string map to and from a JSON object string with the injected Jackson
 * mapper, reporting failures to MetricsSink2 instead of throwing. Null input gives null in both
 * directions. A failed write returns null after going through ErrorReporter, while a failed read
 * submits a ParsingErrorMetric and returns an empty map.
 */
package com.cyletec.internal;

import com.cyletec.data.api.model.metrics.ParsingErrorMetric;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.util.Collections;
import java.util.Map;

public final class StringMapJson {

    private final ObjectMapper mapper;
    private final MetricsSink2 errorReporter;

    public StringMapJson(ObjectMapper objectMapper, MetricsSink2 errorReporter) {
        mapper = objectMapper;
        this.errorReporter = errorReporter;
    }

    public final String toJson(Map<String, String> map) {
        String json = null;
        if (map != null) {
            try {
                json = mapper.writeValueAsString(map);
            } catch (JsonProcessingException e) {
                ErrorReporter.reportError(JsonErrorFactory.create(e, "Error while parsing from map to json string"),
                        Map.class,
                        errorReporter);
            }
        }

        return json;
    }

    public final Map<String, String> fromJson(String data) {
        Map<String, String> map = null;
        if (data != null) {
            try {
                // The map type makes Jackson read keys and values as String; JSON that isn't
                // valid, or isn't an object, goes to the catch.
                map =
                        mapper.readValue(
                                data,
                                TypeFactory.defaultInstance()
                                        .constructMapType(Map.class, String.class, String.class));
            } catch (JsonProcessingException e) {
                errorReporter.submitMetric(
                        ((ParsingErrorMetric.Builder)
                                JsonErrorFactory.create(
                                        e, "Error while parsing from json string to map"))
                                .withTargetClass(Map.class)
                                .build());
                // An empty, unmodifiable map replaces null, so callers can still look up keys
                // after a parse failure.
                map = Collections.emptyMap();
            }
        }

        return map;
    }
}
