package com.cyletec.internal;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.util.Collections;
import java.util.List;

/**
 * Converter of a list of {@link ActionLink} to json string.
 */
public final class ItemActionJsonConverter {

    private final ObjectMapper mapper;
    private final MetricsSink2 errorLogger;

    /**
     * Create converter instance.
     *
     * @param mapper      json parser
     * @param errorLogger receiver of parsing error metrics
     */
    public ItemActionJsonConverter(final ObjectMapper mapper, final MetricsSink2 errorLogger) {
        this.mapper = mapper;
        this.errorLogger = errorLogger;
    }

    /**
     * Convert list of {@link ActionLink} to json string.
     *
     * @param objects list of object to convert
     * @return json string or null if object is null
     */
    public final String toJson(final List<ActionLink> objects) {
        if (objects == null) {
            return null;
        }
        try {
            return mapper.writeValueAsString(objects);
        }
        catch (JsonProcessingException e) {
            // A write failure is reported and yields null, the same result as a null list.
            ErrorReporter.reportError(
                    JsonErrorFactory.create(e, "Error while parsing from list of object to json array string"),
                    ActionLink.class,
                    errorLogger);
            return null;
        }
    }

    /**
     * Convert json string to {@link List} of {@link ActionLink}.
     *
     * @param json json string
     * @return object or null if json string is null
     */
    public final List<ActionLink> fromJson(final String json) {
        if (json == null) {
            return null;
        }
        try {
            // The built collection type keeps the element type that List.class alone loses to
            // erasure, so the elements come back as ActionLink.
            return mapper.readValue(json,
                    TypeFactory.defaultInstance().constructCollectionType(List.class, ActionLink.class));
        }
        catch (JsonProcessingException e) {
            // A parse failure is reported as a metric and yields an empty list, so null comes back
            // only for null input.
            errorLogger.submitMetric(
                    JsonErrorFactory.create(e, "Error while parsing ActionLink from json array string to list of object")
                            .withTargetClass(ActionLink.class)
                            .build());
            return Collections.emptyList();
        }
    }
}
