/*
 * Immutable record of an arrival event at a place, holding the place id, event type, timestamps
 * and confidence, plus a string attribute map. Jackson writes it with NON_DEFAULT inclusion, which
 * omits properties it treats as default values.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.Confidence;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.jcip.annotations.Immutable;

@Immutable
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class PlaceEventRecord {
	@JsonProperty("placeId")
	private final String placeId;
	@JsonProperty("event")
	private final ArrivalEventType event;
	@JsonProperty("timeTrail")
	private final Timestamps timeTrail;
	@JsonProperty("confidence")
	private final Confidence confidence;
	@JsonProperty("attributes")
	private final Map<String, String> attributes;

	public PlaceEventRecord(String placeId, ArrivalEventType event, Timestamps timeTrail, Confidence confidence) {
		// The map is created here, empty, as a ConcurrentHashMap that tolerates concurrent
		// writers, rather than taken from a constructor argument.
		this.attributes = new ConcurrentHashMap<>();
		this.placeId = placeId;
		this.event = event;
		this.timeTrail = timeTrail;
		this.confidence = confidence;
	}
}
