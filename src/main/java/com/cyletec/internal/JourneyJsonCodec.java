package com.cyletec.internal;

import com.cyletec.data.api.model.metrics.ParsingErrorMetric;
import com.cyletec.model.domain.journey.VibeServiceMessage;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.util.Collections;
import java.util.List;

/** Converts a list of VibeServiceMessage to and from a JSON array string. */
public final class JourneyJsonCodec {

    private final ObjectMapper mapper;
    private final MetricsSink2 errorReporter;

    public JourneyJsonCodec(ObjectMapper objectMapper, MetricsSink2 errorReporter) {
        mapper = objectMapper;
        this.errorReporter = errorReporter;
    }

    /**
     * Returns null for null input, and also when writing fails after the error is reported.
     */
    public final String toJson(List<VibeServiceMessage> objects) {

        String json = null;
        if (objects != null) {
            try {
                json = mapper.writeValueAsString(objects);
            } catch (JsonProcessingException e) {
                ErrorReporter.reportError(
                        JsonErrorFactory.create(e, "Error while parsing from list of object to json array string"),
                        VibeServiceMessage.class,
                        errorReporter);
            }
        }

        return json;
    }

    /**
     * Null data gives null. Unparseable data is submitted as a parsing-error metric and gives an
     * empty list, so callers can tell a bad payload from a missing one.
     */
    public final List<VibeServiceMessage> fromJson(String data) {

        List<VibeServiceMessage> objects = null;
        if (data != null) {
            try {
                objects =
                        mapper.readValue(
                                data,
                                TypeFactory.defaultInstance()
                                        .constructCollectionType(List.class, VibeServiceMessage.class));
            } catch (JsonProcessingException e) {
                // The cast assumes JsonErrorFactory.create returns a ParsingErrorMetric.Builder;
                // otherwise it throws ClassCastException.
                errorReporter.submitMetric(
                        ((ParsingErrorMetric.Builder)
                                JsonErrorFactory.create(
                                        e,
                                        "Error while parsing from json array string to list of object"))
                                .withTargetClass(VibeServiceMessage.class)
                                .build());
                objects = Collections.emptyList();
            }
        }

        return objects;
    }
}
