package com.cyletec.internal;

import com.cyletec.data.api.model.metrics.ParsingErrorMetric;
import com.cyletec.model.domain.place.Poi;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.util.Collections;
import java.util.List;

/**
 * Converter for {@link Poi} list to and from JSON
 */
public final class PoiJsonConverter {
    private final ObjectMapper mapper;
    private final MetricsSink2  metrics;

    public PoiJsonConverter(ObjectMapper mapper, MetricsSink2 metrics) {
        this.mapper = mapper;
        this.metrics = metrics;
    }

    /**
     * Serialize a list of {@link Poi} objects to a JSON document string
     *
     * @param data The list of {@link Poi} to be serialized to JSON
     * @return a JSON document string representing a list of {@link Poi} objects
     */
    public final String toJson(List<Poi> data) {
        // A null list yields null. A serialization failure is reported against Poi.class and also
        // yields null.
        String json = null;
        if (data != null) {
            try {
                json = mapper.writeValueAsString(data);
            } catch (JsonProcessingException e) {
                ErrorReporter.reportError((ParsingErrorMetric.Builder) JsonErrorFactory.create(e,
                        "Error while parsing from list of object to json array string"), Poi.class, metrics);
            }
        }
        return json;
    }

    /**
     * Get a list of {@link Poi} objects by deserializing the provided json string. Expects the JSON
     * document to represent a list of {@link Poi} objects.
     *
     * @param json the string representing a JSON document from which to deserialize a list of
     *             {@link Poi} objects
     * @return a list of {@link Poi} object
     */
    public final List<Poi> fromJson(String json) {
        // A null input yields null, but unparseable JSON yields an empty list, so callers can tell
        // missing input from bad input.
        List<Poi> poi = null;
        if (json != null) {
            try {
                // An explicit collection type makes Jackson build Poi elements; List<Poi> alone is
                // erased at runtime.
                JavaType type = TypeFactory.defaultInstance().constructCollectionType(List.class, Poi.class);
                poi = mapper.readValue(json, type);
            } catch (JsonProcessingException e) {
                metrics.submitMetric(((ParsingErrorMetric.Builder) JsonErrorFactory.create(e,
                        "Error while parsing from json array string to list of object"))
                        .withTargetClass(Poi.class)
                        .build());
                poi = Collections.emptyList();
            }
        }
        return poi;
    }
}
