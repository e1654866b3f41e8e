/*
 * Converts Metric objects to and from JSON strings with the injected ObjectMapper. Null input
 * returns null without touching the mapper. On a JsonProcessingException, JsonErrorFactory wraps
 * the exception into a parsing-error metric builder, which ErrorReporter sends to errorReporter
 * tagged with Metric.class, and the method returns null. A null result therefore means either null
 * input or a failed conversion.
 */
package com.cyletec.internal;

import com.cyletec.data.api.model.metrics.Metric;
import com.cyletec.data.api.model.metrics.ParsingErrorMetric.Builder;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class MetricsJsonMapper {
	private final ObjectMapper mapper;
	private final MetricsSink2 errorReporter;

	public final Metric fromJson(String jsonString) {
		if (jsonString == null) {
			return null;
		} else {
			try {
				return this.mapper.readValue(jsonString, Metric.class);
			} catch (JsonProcessingException exception) {
				MetricsSink2 reporter = this.errorReporter;
				// The cast expects JsonErrorFactory to return a ParsingErrorMetric.Builder, and
				// the message names the direction of the failed conversion.
				Builder exceptionToLog = (Builder) JsonErrorFactory.create(exception, "Error while parsing from json string to object");
				ErrorReporter.reportError(exceptionToLog, Metric.class, reporter);
				return null;
			}
		}
	}

	public final String toJson(Metric inputObject) {
		if (inputObject == null) {
			return null;
		} else {
			try {
				return this.mapper.writeValueAsString(inputObject);
			} catch (JsonProcessingException exception) {
				MetricsSink2 reporter = this.errorReporter;
				Builder exceptionToLog = (Builder) JsonErrorFactory.create(exception, "Error while parsing from object to json string");
				ErrorReporter.reportError(exceptionToLog, Metric.class, reporter);
				return null;
			}
		}
	}

	public MetricsJsonMapper(ObjectMapper mapper, MetricsSink2 errorReporter) {
		this.mapper = mapper;
		this.errorReporter = errorReporter;
	}
}
