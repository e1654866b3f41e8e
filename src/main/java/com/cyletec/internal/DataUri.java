/*
 * Immutable Jackson wrapper around one Android Uri read from the "data" key through
 * UriDeserializer; other keys are ignored.
 */
package com.cyletec.internal;

import android.net.Uri;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import net.jcip.annotations.Immutable;

@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
public class DataUri extends BaseRecord {
	@JsonProperty("data")
	@JsonDeserialize(using = UriDeserializer.class)
	private final Uri data;

	/**
	 * Jackson builds instances through this creator, and because "data" is marked required, a
	 * payload without it fails to deserialize instead of yielding a null Uri.
	 */
	@JsonCreator
	public DataUri(@JsonProperty(value = "data", required = true) Uri data) {
		this.data = data;
	}

	public final Uri getData() {
		return this.data;
	}
}
