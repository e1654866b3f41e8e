/*
 * Serializes and parses Poi values with the injected Jackson mapper, mapping null to null in both
 * directions. A failure to write or parse is reported through the metrics sink as a parsing-error
 * metric tagged with Poi.class, and the method then returns null.
 */
package com.cyletec.internal;

import androidx.annotation.Nullable;

import com.cyletec.data.api.model.metrics.ParsingErrorMetric;
import com.cyletec.model.domain.place.Poi;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Converts {@link Poi} to and from json strings.
 *
 */
public final class PoiJsonConverter2 {
	private final ObjectMapper mapper;
	private final MetricsSink2 metricsSource;

	public PoiJsonConverter2(
			final ObjectMapper mapper,
			final MetricsSink2 metricsSource
	) {
		this.mapper = mapper;
		this.metricsSource = metricsSource;
	}

	/**
	 * Convert Poi to json string.
	 */
	@Nullable
	public final String toJson(@Nullable final Poi place) {
		if (place == null) {
			return null;
		}

		try {
			return mapper.writeValueAsString(place);
		} catch (JsonProcessingException e) {
			ErrorReporter.reportError(
					(ParsingErrorMetric.Builder) JsonErrorFactory.create(e, "Error while parsing Poi from object to json string"),
					Poi.class,
					metricsSource
			);
			// A null here means failure, while the null from the check above means null input;
			// callers receive both the same way.
			return null;
		}
	}

	/**
	 * Convert json string to Poi.
	 */
	@Nullable
	public final Poi fromJson(@Nullable final String json) {
		if (json == null) {
			return null;
		}

		try {
			return mapper.readValue(json, Poi.class);
		} catch (JsonProcessingException e) {
			ErrorReporter.reportError(
					(ParsingErrorMetric.Builder) JsonErrorFactory.create(e, "Error while parsing Poi from json string to object"),
					Poi.class,
					metricsSource
			);
			// Malformed json, such as an unterminated object, lands here and yields null instead
			// of an exception.
			return null;
		}
	}
}
