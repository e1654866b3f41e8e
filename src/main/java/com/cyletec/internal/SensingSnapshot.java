/*
 * Holds one sensing snapshot: a journey phase, a device timestamp, an optional location and
 * journey intents kept in descending confidence order. Jackson maps it to and from json, leaving
 * out default-valued properties on write and ignoring unknown properties on read. Equality and
 * hash use only the state, the device time and the intent list, so snapshots that differ only in
 * location compare equal.
 */
package com.cyletec.internal;

import androidx.annotation.Nullable;

import com.cyletec.model.domain.journey.VibeJourneyIntent;
import com.cyletec.model.domain.place.GeoCoordinates;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import net.jcip.annotations.Immutable;

/**
 * Immutable data class to represent one sensing snapshot.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@Immutable
public class SensingSnapshot {

	/**
	 * The list is created empty and filled only by the constructor, so it is never null even when
	 * no intents are passed.
	 */
	@Nullable
	@JsonProperty(value = "journeyIntents")
	private final List<VibeJourneyIntent> journeyIntents = new ArrayList<>();

	@Nullable
	@JsonProperty(value = "state")
	private final JourneyPhase state;

	@Nullable
	@JsonProperty("deviceTime")
	private final LocalDateTime deviceTime;

	@Nullable
	@JsonProperty("location")
	private final GeoCoordinates location;

	/**
	 * Jackson can instantiate the class through this no-arg constructor, which defaults the state
	 * to UNKNOWN and the device time to epoch millisecond 0 in the system zone.
	 */
	@SuppressWarnings("unused")
	private SensingSnapshot() {
		this(JourneyPhase.UNKNOWN,
				LocalDateTime.ofInstant(Instant.ofEpochMilli(0), ZoneId.systemDefault()),
				null,
				null
		);
	}

	public SensingSnapshot(@Nullable final JourneyPhase state,
	                       @Nullable final LocalDateTime timestamp,
	                       @Nullable final GeoCoordinates location,
	                       @Nullable final Collection<VibeJourneyIntent> newJourneyIntents) {

		this.state = state;
		deviceTime = timestamp;
		this.location = location;
		// Intents are sorted before they are added, so confidences 2, 9 and 5 are stored as 9, 5,
		// 2; a null collection leaves the list empty.
		if (newJourneyIntents != null) {
			// highest confidence first
			journeyIntents.addAll(
					newJourneyIntents.stream()
							.sorted(Comparator.comparing(VibeJourneyIntent::getConfidence).reversed())
							.collect(Collectors.toList())
			);
		}
	}

	/**
	 * Get timestamp of data collection.
	 *
	 * @return localDateTime timestamp of data creation.
	 */
	@Nullable
	public final LocalDateTime getDeviceTime() {
		return deviceTime;
	}

	/**
	 * Get list of journey intents, ordered by descending confidence.
	 *
	 * @return list of journey intents.
	 */
	@Nullable
	public final List<VibeJourneyIntent> getJourneyIntents() {
		// Returns a read-only view, so callers cannot reorder or add intents; the view is empty
		// rather than null when no intents were given.
		return Collections.unmodifiableList(journeyIntents);
	}

	/**
	 * Get the location of data collection.
	 *
	 * @return coordinates or null if no location was acquired.
	 */
	@Nullable
	public final GeoCoordinates getLocation() {
		return location;
	}

	/**
	 * Get the current journey phase.
	 *
	 * @return journey phase.
	 */
	@Nullable
	public final JourneyPhase getState() {
		return state;
	}

	@Override
	public final boolean equals(@Nullable final Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		SensingSnapshot snapshot = (SensingSnapshot) o;

		if (state != snapshot.state) {
			return false;
		}
		if (!Objects.equals(deviceTime, snapshot.deviceTime)) {
			return false;
		}
		return journeyIntents.equals(snapshot.journeyIntents);
	}

	@Override
	public final int hashCode() {
		return Objects.hash(state, deviceTime, journeyIntents);
	}
}
