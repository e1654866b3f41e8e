package com.cyletec.internal;

import com.cyletec.model.domain.Confidence;
import com.cyletec.model.domain.journey.Scheduling;
import com.cyletec.model.domain.journey.VibeRepeating;
import com.cyletec.model.domain.place.Poi;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.jcip.annotations.Immutable;

/**
 * Holds one journey's endpoints, stops, scheduling and descriptive fields. Every field is final
 * and there are no setters.
 */
@Immutable
public class Journey {
    private final ConcurrentHashMap extras = new ConcurrentHashMap<>();
    private final String title;
    private final String summary;
    private final String reason;
    private final Poi origin;
    private final Scheduling originScheduling;
    private final List<Poi> stops;
    private final Poi destination;
    private final Scheduling destinationScheduling;
    private final VibeRepeating repeating;
    private final boolean active;
    private final LocalDate date;
    private final Confidence confidence;

    /**
     * Note the argument order: confidence comes before active and date. Extras are copied, so
     * later changes to the caller's map are not seen, and null extras gives an empty map. A null
     * key or value in extras throws NullPointerException, because ConcurrentHashMap rejects nulls.
     */
    public Journey(String title, String summary, String reason, Poi origin, Scheduling originScheduling, List<Poi> stops, Poi destination, Scheduling destinationScheduling, VibeRepeating repeating, Confidence confidence, boolean active, LocalDate date, Map<String, String> extras) {
        this.title = title;
        this.summary = summary;
        this.reason = reason;
        this.origin = origin;
        this.originScheduling = originScheduling;
        this.stops = stops;
        this.destination = destination;
        this.destinationScheduling = destinationScheduling;
        this.repeating = repeating;

        this.active = active;

        this.date = date;
        this.confidence = confidence;
        if (extras != null) {
            this.extras.putAll(extras);
        }
    }

    /**
     * Get the destination location.
     *
     * @return the destination location.
     */
    public final Poi getDestination() {
        return destination;
    }

    /**
     * The scheduling at the destination.
     *
     * @return the scheduling of the destination location.
     */
    public final Scheduling getDestinationScheduling() {
        return destinationScheduling;
    }

    /**
     * Returns a read-only view over the copied map. Any attempt to modify it throws
     * UnsupportedOperationException.
     */
    public final Map<String, String> getExtras() {
        return Collections.unmodifiableMap(extras);
    }

    /**
     * The confidence of this journey.
     *
     * @return the confidence.
     */
    public final Confidence getConfidence() {
        return confidence;
    }

    /**
     * Get the origin location.
     *
     * @return the origin location.
     */
    public final Poi getOrigin() {
        return origin;
    }

    /**
     * The scheduling at the origin.
     *
     * @return the scheduling of the origin location.
     */
    public final Scheduling getOriginScheduling() {
        return originScheduling;
    }

    /**
     * Get journey title.
     *
     * @return journey title.
     */
    public final String getTitle() {
        return title;
    }

    /**
     * Get the date of this journey.
     *
     * @return journey date.
     */
    public final LocalDate getDate() {
        return date;
    }

    /**
     * Get the repetition pattern for this journey.
     *
     * @return repetition pattern for this journey.
     */
    public final VibeRepeating getRepeating() {
        return repeating;
    }

    /**
     * Gets the summary for the journey.
     *
     * @return the summary of the journey.
     */
    public final String getSummary() {
        return summary;
    }

    /**
     * Gets the reason for the journey.
     *
     * @return the reason of the journey.
     */
    public final String getReason() {
        return reason;
    }

    public final List<Poi> getStops() {
        return stops;
    }

    public final boolean isActive() {
        return active;
    }
}
