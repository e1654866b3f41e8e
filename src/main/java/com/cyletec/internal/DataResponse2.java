/*
 * Immutable Jackson wrapper holding one UserProfile2 read from the JSON "data" key; unknown keys
 * are skipped.
 */
package com.cyletec.internal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.jcip.annotations.Immutable;

@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
public class DataResponse2 extends BaseRecord {
	@JsonProperty("data")
	private final UserProfile2 data;

	/**
	 * Jackson's no-argument path; data starts at UserProfile2.EMPTY rather than null.
	 */
	private DataResponse2() {
		this(UserProfile2.EMPTY);
	}

	public DataResponse2(UserProfile2 data) {
		this.data = data;
	}

	public final UserProfile2 getData() {
		return this.data;
	}
}
