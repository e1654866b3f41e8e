/*
 * Serializes RoutingRequest objects to JSON strings and reads them back with the injected
 * ObjectMapper. Either direction returns null for null input. On a JsonProcessingException, a
 * parsing-error metric builder from JsonErrorFactory is reported through ErrorReporter to
 * errorReporter, tagged with RoutingRequest.class, and the method returns null. A null result
 * therefore means either null input or a failed conversion.
 */
package com.cyletec.internal;

import com.cyletec.data.api.model.metrics.ParsingErrorMetric.Builder;
import com.cyletec.model.domain.routing.RoutingRequest;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public final class RoutingRequestJsonMapper {
	private final ObjectMapper mapper;
	private final MetricsSink2 errorReporter;

	public final String toJson(RoutingRequest inputObject) {
		if (inputObject == null) {
			return null;
		} else {
			try {
				return this.mapper.writeValueAsString(inputObject);
			} catch (JsonProcessingException exception) {
				MetricsSink2 reporter = this.errorReporter;
				// The cast expects a ParsingErrorMetric.Builder, and the message states which
				// direction failed.
				Builder exceptionToLog = (Builder) JsonErrorFactory.create(exception, "Error while parsing from object to json string");
				ErrorReporter.reportError(exceptionToLog, RoutingRequest.class, reporter);
				return null;
			}
		}
	}

	public final RoutingRequest fromJson(String jsonString) {
		if (jsonString == null) {
			return null;
		} else {
			try {
				return this.mapper.readValue(jsonString, RoutingRequest.class);
			} catch (JsonProcessingException exception) {
				MetricsSink2 reporter = this.errorReporter;
				Builder exceptionToLog = (Builder) JsonErrorFactory.create(exception, "Error while parsing from json string to object");
				ErrorReporter.reportError(exceptionToLog, RoutingRequest.class, reporter);
				return null;
			}
		}
	}

	public RoutingRequestJsonMapper(ObjectMapper mapper, MetricsSink2 errorReporter) {
		this.mapper = mapper;
		this.errorReporter = errorReporter;
	}
}
