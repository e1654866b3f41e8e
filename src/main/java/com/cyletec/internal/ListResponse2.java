package com.cyletec.internal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.jcip.annotations.Immutable;

/**
 * The journey bookmarks listed under "data". Unknown fields are ignored, and the list is empty
 * until deserialization fills it.
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
public class ListResponse2 extends BaseRecord {
	@JsonProperty("data")
	private final List<JourneyIntent> data = new ArrayList<>();

	private ListResponse2() {
	}

	/**
	 * Read-only view over the internal list.
	 */
	public final List<JourneyIntent> getData() {
		return Collections.unmodifiableList(this.data);
	}
}
