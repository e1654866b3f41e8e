/*
 * Converts SharedMobilityDetails to and from json text using the injected Jackson ObjectMapper.
 * Both directions pass null straight through. When Jackson throws a JsonProcessingException, the
 * error is reported through ErrorReporter as a parsing-error metric naming
 * SharedMobilityDetails.class, and null is returned in place of a result.
 */
package com.cyletec.internal;

import androidx.annotation.Nullable;

import com.cyletec.data.api.model.metrics.ParsingErrorMetric;
import com.cyletec.model.domain.mobility.SharedMobilityDetails;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Converts {@link SharedMobilityDetails} to and from json strings.
 *
 */
public final class SharedMobilityJsonConverter {
	private final ObjectMapper mapper;
	private final MetricsSink2 metricsSource;

	public SharedMobilityJsonConverter(
			final ObjectMapper mapper,
			final MetricsSink2 metricsSource
	) {
		this.mapper = mapper;
		this.metricsSource = metricsSource;
	}

	/**
	 * Convert SharedMobilityDetails to json string.
	 */
	@Nullable
	public final String toJson(@Nullable final SharedMobilityDetails details) {
		if (details == null) {
			return null;
		}

		try {
			// Writing fails if Jackson cannot serialize some property; that failure is caught
			// below and not thrown to the caller.
			return mapper.writeValueAsString(details);
		} catch (JsonProcessingException e) {
			ErrorReporter.reportError(
					(ParsingErrorMetric.Builder) JsonErrorFactory.create(e, "Error while parsing from object to json string"),
					SharedMobilityDetails.class,
					metricsSource
			);
			return null;
		}
	}

	/**
	 * Convert json string to SharedMobilityDetails.
	 */
	@Nullable
	public final SharedMobilityDetails fromJson(@Nullable final String json) {
		if (json == null) {
			return null;
		}

		try {
			return mapper.readValue(json, SharedMobilityDetails.class);
		} catch (JsonProcessingException e) {
			ErrorReporter.reportError(
					(ParsingErrorMetric.Builder) JsonErrorFactory.create(e, "Error while parsing from json string to object"),
					SharedMobilityDetails.class,
					metricsSource
			);
			// Callers get null both for absent input and for unparsable json, so they cannot tell
			// the two apart.
			return null;
		}
	}
}
