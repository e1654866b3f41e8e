/*
 * Round-trips Scheduling values through json with the injected ObjectMapper. Null input yields
 * null. A JsonProcessingException from Jackson is caught, reported through ErrorReporter as a
 * parsing-error metric for Scheduling.class, and also yields null, so neither method throws on bad
 * data.
 */
package com.cyletec.internal;

import androidx.annotation.Nullable;

import com.cyletec.data.api.model.metrics.ParsingErrorMetric;
import com.cyletec.model.domain.journey.Scheduling;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Converts {@link Scheduling} to and from json strings.
 *
 */
public final class SchedulingJsonConverter {
	private final ObjectMapper mapper;
	private final MetricsSink2 metricsSource;

	public SchedulingJsonConverter(
			final ObjectMapper mapper,
			final MetricsSink2 metricsSource
	) {
		this.mapper = mapper;
		this.metricsSource = metricsSource;
	}

	/**
	 * Convert Scheduling to json string.
	 */
	@Nullable
	public final String toJson(@Nullable final Scheduling scheduling) {
		if (scheduling == null) {
			return null;
		}

		try {
			return mapper.writeValueAsString(scheduling);
		} catch (JsonProcessingException e) {
			ErrorReporter.reportError(
					(ParsingErrorMetric.Builder) JsonErrorFactory.create(e, "Error while parsing from object to json string"),
					Scheduling.class,
					metricsSource
			);
			return null;
		}
	}

	/**
	 * Convert json string to Scheduling.
	 */
	@Nullable
	public final Scheduling fromJson(@Nullable final String json) {
		if (json == null) {
			return null;
		}

		try {
			// Jackson reads the whole string into a Scheduling; json that fails to parse or to
			// bind reaches the catch below.
			return mapper.readValue(json, Scheduling.class);
		} catch (JsonProcessingException e) {
			ErrorReporter.reportError(
					(ParsingErrorMetric.Builder) JsonErrorFactory.create(e, "Error while parsing from json string to object"),
					Scheduling.class,
					metricsSource
			);
			// Returning null instead of rethrowing lets callers carry on with a missing value.
			return null;
		}
	}
}
