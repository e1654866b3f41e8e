/*
 * Immutable instant range read from the JSON "from" and "to" fields with a custom instant
 * deserializer. Either end may be null, which leaves that side open.
 */
package com.cyletec.internal;

import com.cyletec.data.json.InstantDeserializer;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.time.Instant;

import net.jcip.annotations.Immutable;

@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
public class TimeRange {

    @JsonProperty("from")
    @JsonDeserialize(using = InstantDeserializer.class)
    private final Instant from;

    @JsonProperty("to")
    @JsonDeserialize(using = InstantDeserializer.class)
    private final Instant to;

    /**
     * Jackson's no-arg constructor; it yields a range with both ends null, which contains every
     * instant.
     */
    private TimeRange() {
        this(null, null);
    }

    /**
     * @param from -> inclusive
     * @param to   -> inclusive
     */
    public TimeRange(final Instant from, Instant to) {
        this.from = from;
        this.to = to;
    }

    public final Instant getFrom() {
        return from;
    }

    public final Instant getTo() {
        return to;
    }

    public final boolean contains(Instant instant) {
        // The lower bound is checked first. For example, with 10:00 to 11:00, both 10:00 and 11:00
        // are contained while 09:59 and 11:01 are not. A null instant throws from isBefore
        // whenever from is set.
        var hasAfterFrom = from == null || from.equals(instant) || from.isBefore(instant);
        if (!hasAfterFrom) {
            return false;
        }
        var hasToAfter = to == null || to.equals(instant) || to.isAfter(instant);
        return hasToAfter;
    }
}
