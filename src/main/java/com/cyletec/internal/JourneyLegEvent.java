package com.cyletec.internal;

import com.cyletec.model.domain.Confidence;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A journey leg event.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class JourneyLegEvent {

    /**
     * External journey ID
     */
    @JsonProperty(value = "journeyId", required = true)
    private final String journeyId;

    /**
     * An optional leg ID
     */
    @JsonProperty("legId")
    private final String legId;

    /**
     * The type of the leg end
     */
    @JsonProperty("legEndType")
    private final LegEndType legEndType;

    /**
     * TRUE if this leg event is flagged as a beginning of a JourneyLeg chain, otherwise FALSE
     */
    @JsonProperty(value = "firstLeg", required = true)
    private final boolean firstLeg;

    /**
     * TRUE if this leg event is flagged as an ending of a JourneyLeg chain, otherwise FALSE
     */
    @JsonProperty(value = "lastLeg", required = true)
    private final boolean lastLeg;

    /**
     * An indication on which event occurred
     */
    @JsonProperty(value = "event", required = true)
    private final JourneyEventType event;

    /**
     * The confidence of this event
     */
    @JsonProperty(value = "confidence", required = true)
    private final Confidence confidence;

    /**
     * Time trail relevant to the JourneyLeg event.
     */
    @JsonProperty(value = "timeTrail", required = true)
    private final Timestamps timeTrail;

    /**
     * Used by Jackson, which needs a no-argument constructor and then fills the annotated fields.
     * Placeholders keep the non-optional fields non-null until then.
     */
    @SuppressWarnings("unused")
    private JourneyLegEvent() {
        this("",
                null,
                null,
                false,
                false,
                JourneyEventType.UNKNOWN,
                Confidence.UNKNOWN,
                Timestamps.EMPTY);
    }

    /**
     * Values are stored as given without null checks. NON_EMPTY leaves null or empty fields out of
     * the serialised form.
     */
    @SuppressWarnings("unused")
    public JourneyLegEvent(final String journeyId,
                           final String legId,
                           final LegEndType legEndType,
                           final boolean firstLeg,
                           final boolean lastLeg,
                           final JourneyEventType event,
                           final Confidence confidence, Timestamps timeTrail) {
        this.journeyId = journeyId;
        this.legId = legId;
        this.legEndType = legEndType;
        this.firstLeg = firstLeg;
        this.lastLeg = lastLeg;
        this.event = event;
        this.confidence = confidence;
        this.timeTrail = timeTrail;
    }

    public final String getJourneyId() {
        return journeyId;
    }
}
