package com.cyletec.internal;

import androidx.annotation.Nullable;

import com.cyletec.data.api.model.metrics.ParsingErrorMetric;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.util.Collections;
import java.util.List;

/**
 * Converter for lists of {@link String} to JSON arrays and vice versa.
 */
public final class StringListJsonConverter {

	private final ObjectMapper mapper;
	private final MetricsSink2 metricsSource;

	/**
	 * Injects acceptable dependencies.
	 *
	 * @param mapper API provision for object to json conversion.
	 * @param metricsSource receiver of parsing error metrics.
	 */
	public StringListJsonConverter(
			final ObjectMapper mapper,
			final MetricsSink2 metricsSource
	) {
		this.mapper = mapper;
		this.metricsSource = metricsSource;
	}

	/**
	 * Convert List of String to json array string.
	 */
	@Nullable
	public final String toJson(@Nullable final List<String> stringList) {
		// A null list gives null and reports nothing. An empty list serializes normally.
		if (stringList == null) {
			return null;
		}

		try {
			return mapper.writeValueAsString(stringList);
		} catch (JsonProcessingException e) {
			ErrorReporter.reportError(
					(ParsingErrorMetric.Builder) JsonErrorFactory
							.create(e, "Error while parsing from list of object to json array string"),
					String.class,
					metricsSource
			);
			return null;
		}
	}

	/**
	 * Convert json string to List of String.
	 */
	@Nullable
	public final List<String> fromJson(@Nullable final String json) {
		if (json == null) {
			return null;
		}

		try {
			// The collection type fixes the element type to String, so the elements are read as
			// strings and not left to default binding.
			return mapper.readValue(json, TypeFactory.defaultInstance()
					.constructCollectionType(List.class, String.class)
			);
		} catch (JsonProcessingException e) {
			// Unlike toJson, a read failure submits the metric directly and returns an empty list.
			// So a null result here only ever means null input.
			metricsSource.submitMetric(
					((ParsingErrorMetric.Builder) JsonErrorFactory.create(e, "Error while parsing from json string to object"))
							.withTargetClass(String.class)
							.build());
			return Collections.emptyList();
		}
	}
}
