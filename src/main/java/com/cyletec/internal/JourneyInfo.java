/*
 * Holds an immutable description of one journey: name, transport, endpoints, departure and arrival
 * instants, status flags, a time-and-radius filter and the excluded link types. Visibility and
 * link acceptance are derived from the stored fields.
 */
package com.cyletec.internal;

import java.time.Instant;
import java.util.EnumSet;
import java.util.Set;

public class JourneyInfo {
    private final String name;
    private final ActionType transport;
    private final Instant departure;
    private final Instant arrival;
    private final String origin;
    private final String destination;
    private final boolean delayed;
    private final boolean cancelled;
    private final boolean hidden;
    private final TimeAndRadiusFilter conditions;
    private final Set<LinkType> excludedModes;

    public final boolean isVisible() {
        return !hidden;
    }

    /**
     * A null exclusion set accepts every link type; otherwise only types absent from the set pass.
     */
    public final boolean accepts(LinkType link) {
        return excludedModes == null || !excludedModes.contains(link);
    }

    /**
     * Parameter order differs from field order: conditions comes before the instants, and
     * cancelled comes before delayed, so positional callers must follow this signature.
     */
    public JourneyInfo(String name, ActionType transport, String origin, String destination, TimeAndRadiusFilter conditions, Instant departure, Instant arrival, boolean cancelled, boolean delayed, boolean hidden, EnumSet excludeLinkTypes) {
        this.name = name;
        this.transport = transport;
        this.origin = origin;
        this.destination = destination;
        this.conditions = conditions;
        this.departure = departure;
        this.arrival = arrival;
        this.cancelled = cancelled;
        this.delayed = delayed;
        this.hidden = hidden;
        // Set.copyOf takes an unmodifiable snapshot, so later changes to the caller's EnumSet
        // don't leak in and getExcludedModes can't be modified; it throws on null elements.
        this.excludedModes = excludeLinkTypes == null ? null : Set.copyOf(excludeLinkTypes);
    }

    public final String getDestination() {
        return destination;
    }

    public final TimeAndRadiusFilter getConditions() {
        return conditions;
    }

    public final Instant getArrival() {
        return arrival;
    }

    public final String getName() {
        return name;
    }

    public final Instant getDeparture() {
        return departure;
    }

    public final Set<LinkType> getExcludedModes() {
        return excludedModes;
    }

    public final ActionType getTransport() {
        return transport;
    }

    public final String getOrigin() {
        return origin;
    }

    public final boolean isHidden() {
        return hidden;
    }

    public final boolean isDelayed() {
        return delayed;
    }

    public final boolean isCancelled() {
        return cancelled;
    }
}
