/*
 * Converts lists of ItemAction to and from JSON array strings with the injected Jackson mapper,
 * reporting failures to MetricsSink2 instead of throwing. Null input gives null in both
 * directions. The directions differ on failure: writing returns null after going through
 * ErrorReporter, while reading submits a ParsingErrorMetric itself and returns an empty list.
 */
package com.cyletec.internal;

import com.cyletec.data.api.model.metrics.ParsingErrorMetric;
import com.cyletec.model.domain.feed.ItemAction;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Converts a list of ItemAction to and from a JSON array string. */
@SuppressWarnings("removal")
@Deprecated
public final class ItemActionListJson {

    private final ObjectMapper mapper;
    private final MetricsSink2 errorReporter;

    public ItemActionListJson(ObjectMapper objectMapper, MetricsSink2 errorReporter) {
        mapper = objectMapper;
        this.errorReporter = errorReporter;
    }

    public final String toJson(ArrayList<ItemAction> objects) {

        String json = null;
        if (objects != null) {
            try {
                json = mapper.writeValueAsString(objects);
            } catch (JsonProcessingException e) {
                ErrorReporter.reportError(
                        JsonErrorFactory.create(e, "Error while parsing from list of object to json array string"),
                        ItemAction.class,
                        errorReporter);
            }
        }

        return json;
    }

    public final List<ItemAction> fromJson(String data) {

        List<ItemAction> objects = null;
        if (data != null) {
            try {
                // The collection type tells Jackson the element class, so each array element
                // becomes an ItemAction rather than a generic map.
                objects =
                        mapper.readValue(
                                data,
                                TypeFactory.defaultInstance()
                                        .constructCollectionType(List.class, ItemAction.class));
            } catch (JsonProcessingException e) {
                // Casts the factory's result to ParsingErrorMetric.Builder so the target class can
                // be set before the metric is built and submitted.
                errorReporter.submitMetric(
                        ((ParsingErrorMetric.Builder)
                                JsonErrorFactory.create(
                                        e,
                                        "Error while parsing ItemAction from json array string to list of object"))
                                .withTargetClass(ItemAction.class)
                                .build());
                // Empty rather than null, so a caller iterating the result after bad JSON sees no
                // actions instead of failing; the list can't be modified.
                objects = Collections.emptyList();
            }
        }

        return objects;
    }
}
