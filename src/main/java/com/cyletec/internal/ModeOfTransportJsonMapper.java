/*
 * Converts ModeOfTransport values to and from the bare text of their JSON string form, so the
 * enum's Jackson naming rules apply without the surrounding quotes. Null maps to null in both
 * directions. Failures are reported through JsonErrorFactory and ErrorReporter to errorReporter,
 * tagged with ModeOfTransport.class. After a failure, writing returns null but reading returns
 * UNKNOWN.
 */
package com.cyletec.internal;

import com.cyletec.data.api.model.metrics.ParsingErrorMetric.Builder;
import com.cyletec.model.domain.ModeOfTransport;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public final class ModeOfTransportJsonMapper {
	private final ObjectMapper mapper;
	private final MetricsSink2 errorReporter;

	public final String toJsonValue(ModeOfTransport inputValue) {
		if (inputValue == null) {
			return null;
		} else {
			try {
				String json = this.mapper.writeValueAsString(inputValue);
				// Drops the first and last characters, the quotes around a serialized JSON string,
				// so "\"abc\"" becomes abc.
				return json.substring(1, json.length() - 1);
			} catch (JsonProcessingException exception) {
				MetricsSink2 reporter = this.errorReporter;
				Builder exceptionToLog = (Builder) JsonErrorFactory.create(exception, "Error while parsing from enum value to string");
				ErrorReporter.reportError(exceptionToLog, ModeOfTransport.class, reporter);
				return null;
			}
		}
	}

	public final ModeOfTransport fromJsonValue(String value) {
		if (value == null) {
			return null;
		} else {
			try {
				// Wraps the bare value in quotes so that Jackson reads it as a JSON string literal
				// and applies the enum's name mapping.
				StringBuilder sb = new StringBuilder();
				sb.append('"');
				sb.append(value);
				sb.append('"');
				return this.mapper.readValue(sb.toString(), ModeOfTransport.class);
			} catch (JsonProcessingException exception) {
				MetricsSink2 reporter = this.errorReporter;
				Builder exceptionToLog = (Builder) JsonErrorFactory.create(exception, "Error while parsing ModeOfTransport from string value to enum");
				ErrorReporter.reportError(exceptionToLog, ModeOfTransport.class, reporter);
				// A parse failure yields UNKNOWN rather than null, unlike toJsonValue.
				return ModeOfTransport.UNKNOWN;
			}
		}
	}

	public ModeOfTransportJsonMapper(ObjectMapper mapper, MetricsSink2 errorReporter) {
		this.mapper = mapper;
		this.errorReporter = errorReporter;
	}
}
