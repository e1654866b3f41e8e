/*
 * Wraps one events string for JSON. Jackson writes the field as "events" and ignores unknown
 * properties when reading. The NON_DEFAULT inclusion setting governs which values get written.
 * EMPTY_INSTANCE is built through the private constructor with an empty string.
 */
package com.cyletec.internal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.jcip.annotations.Immutable;

/**
 * A model class containing the events string.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(
        value = JsonInclude.Include.NON_DEFAULT
)
@Deprecated
@Immutable
public class EventsMessage {
    /**
     * The empty instance.
     */
    public static final EventsMessage EMPTY_INSTANCE = new EventsMessage();

    @JsonProperty("events")
    private final String events;

    private EventsMessage() {
        this("");
    }

    public EventsMessage(final String s) {
        this.events = s;
    }

    public final String getEvents() {
        return events;
    }
}
