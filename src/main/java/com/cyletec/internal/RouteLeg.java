/*
 * One leg of a route: its id, transport mode, origin and destination stops with their schedules,
 * string attributes, confidence and position index. Every field except progress is final and set
 * once by the constructor; progress starts at 0 and changes only through setProgress. The
 * attributes map is stored and returned as the same reference, so changes made through
 * getAttributes or by the caller show up for every holder of that map.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.Confidence;
import com.cyletec.model.domain.ModeOfTransport;
import com.cyletec.model.domain.journey.Scheduling;
import com.cyletec.model.domain.place.Poi;

import java.util.Map;

public class RouteLeg {
	private final String id;
	private final ModeOfTransport mode;
	private final Poi originPoi;
	private final Scheduling originScheduling;
	private final Poi destinationPoi;
	private final Scheduling destinationScheduling;
	private final Map<String, String> attributes;
	private final Confidence confidence;
	/**
	 * Position of the leg as supplied by the caller; it is not checked for range or uniqueness.
	 */
	private final int index;
	private int progress;

	public final String getId() {
		return this.id;
	}

	public final ModeOfTransport getMode() {
		return this.mode;
	}

	public final Poi getOriginPoi() {
		return this.originPoi;
	}

	public final Scheduling getOriginScheduling() {
		return this.originScheduling;
	}

	public final Poi getDestinationPoi() {
		return this.destinationPoi;
	}

	public final Scheduling getDestinationScheduling() {
		return this.destinationScheduling;
	}

	public final Map<String, String> getAttributes() {
		return this.attributes;
	}

	public final Confidence getConfidence() {
		return this.confidence;
	}

	public final int getIndex() {
		return this.index;
	}

	public final void setProgress(int progress) {
		this.progress = progress;
	}

	public final int getProgress() {
		return this.progress;
	}

	/**
	 * No argument is null-checked; each reference is stored as given.
	 */
	public RouteLeg(String id, ModeOfTransport mode, Poi originPoi, Scheduling originScheduling, Poi destinationPoi, Scheduling destinationScheduling, Map<String, String> attributes, Confidence confidence, int index) {
		this.id = id;
		this.mode = mode;
		this.originPoi = originPoi;
		this.originScheduling = originScheduling;
		this.destinationPoi = destinationPoi;
		this.destinationScheduling = destinationScheduling;
		this.attributes = attributes;
		this.confidence = confidence;
		this.index = index;
	}
}
