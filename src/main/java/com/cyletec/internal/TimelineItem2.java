/*
 * Immutable timeline entry read from JSON: an identified span of time with an optional zone at
 * each end, the user activity it records typed by T, and optional feedback. Deserialization goes
 * through the creator. The creator rejects payloads that lack the id, either instant or the
 * activity, and skips unknown keys.
 */
package com.cyletec.internal;

import com.cyletec.data.json.InstantDeserializer;
import com.cyletec.model.domain.timeline.TimelineActivity;
import com.cyletec.model.domain.timeline.TimelineItemFeedback;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.time.Instant;
import java.time.ZoneId;

import net.jcip.annotations.Immutable;

@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class TimelineItem2<T extends TimelineActivity> {
    @JsonProperty("id")
    private final String id;

    @JsonProperty("startTime")
    @JsonDeserialize(using = InstantDeserializer.class)
    private final Instant startTime;

    /**
     * Optional in the creator, so an absent zone arrives as null, while the instant alone still
     * fixes the moment.
     */
    @JsonProperty("startTimezone")
    private final ZoneId startTimezone;

    @JsonProperty("endTime")
    @JsonDeserialize(using = InstantDeserializer.class)
    private final Instant endTime;

    @JsonProperty("endTimezone")
    private final ZoneId endTimezone;

    /**
     * T is erased at runtime, so Jackson can only build a concrete activity when the reader is
     * given the full generic type; otherwise it falls back to the bound TimelineActivity.
     */
    @JsonProperty("userActivity")
    private final T userActivity;

    /**
     * Optional in the creator; stays null when the payload has no feedback.
     */
    @JsonProperty("feedback")
    private final TimelineItemFeedback feedback;

    @JsonCreator
    public TimelineItem2(@JsonProperty(value = "id", required = true) String id,
                         @JsonProperty(value = "startTime", required = true) Instant startTime,
                         @JsonProperty(value = "startTimezone") ZoneId startTimezone,
                         @JsonProperty(value = "endTime", required = true) Instant endTime,
                         @JsonProperty(value = "endTimezone") ZoneId endTimezone,
                         @JsonProperty(value = "userActivity", required = true) T userActivity,
                         @JsonProperty(value = "feedback") TimelineItemFeedback feedback) {
        this.id = id;
        this.startTime = startTime;
        this.startTimezone = startTimezone;
        this.endTime = endTime;
        this.endTimezone = endTimezone;
        this.userActivity = userActivity;
        this.feedback = feedback;
    }

    public final T getUserActivity() {
        return userActivity;
    }

    public final Instant getEndTime() {
        return endTime;
    }

    public final ZoneId getEndTimezone() {
        return endTimezone;
    }

    public final TimelineItemFeedback getFeedback() {
        return feedback;
    }

    public final String getId() {
        return id;
    }

    public final Instant getStartTime() {
        return startTime;
    }

    public final ZoneId getStartTimezone() {
        return startTimezone;
    }


}
