/*
 * Converts a DeparturesRequest to and from a JSON string with the injected Jackson mapper, and
 * sends any Jackson failure through ErrorReporter with DeparturesRequest as the target class. Both
 * directions return null for null input and also return null after a failure, so a caller can't
 * tell the two cases apart from the result alone.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.routing.DeparturesRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public final class DeparturesRequestJsonMapper {

    private final ObjectMapper mapper;
    private final MetricsSink2 errorReporter;

    public DeparturesRequestJsonMapper(ObjectMapper objectMapper, MetricsSink2 errorReporter) {
        mapper = objectMapper;
        this.errorReporter = errorReporter;
    }

    public final String toJson(DeparturesRequest departuresRequest) {

        // Stays null when the request is null or serialization fails; the error is reported, never
        // thrown.
        String json = null;
        if (departuresRequest != null) {
            try {
                json = mapper.writeValueAsString(departuresRequest);
            } catch (JsonProcessingException e) {
                ErrorReporter.reportError(
                        JsonErrorFactory.create(e, "Error while parsing DeparturesRequest from object to json string"),
                        DeparturesRequest.class,
                        errorReporter);
            }
        }

        return json;
    }

    public final DeparturesRequest fromJson(String data) {

        DeparturesRequest departuresRequest = null;
        if (data != null) {
            try {
                // Malformed JSON, or JSON whose shape doesn't fit DeparturesRequest, lands in the
                // catch and leaves the result null.
                departuresRequest = mapper.readValue(data, DeparturesRequest.class);
            } catch (JsonProcessingException e) {
                ErrorReporter.reportError(
                        JsonErrorFactory.create(e, "Error while parsing from json string to object"),
                        DeparturesRequest.class,
                        errorReporter);
            }
        }

        return departuresRequest;
    }
}
