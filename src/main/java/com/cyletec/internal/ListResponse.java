/*
 * Immutable Jackson list envelope whose entries come from the "data" key or its alias "facts";
 * unknown keys are ignored. getItems returns a read-only view, so callers cannot modify the
 * backing list.
 */
package com.cyletec.internal;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.jcip.annotations.Immutable;

@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
public class ListResponse<T extends Identified> extends BaseRecord {
	@JsonAlias({"facts"})
	@JsonProperty("data")
	private final List<TypedAttribute<T>> items = new ArrayList<>();

	private ListResponse() {
		this(0);
	}

	public ListResponse(int ignored) {
	}

	public final List<TypedAttribute<T>> getItems() {
		return Collections.unmodifiableList(this.items);
	}
}
