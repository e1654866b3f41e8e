/*
 * Jackson-mapped journey alternative holding an id, read from "journeyId" or "journeyID", and a
 * type; unknown properties are ignored.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.journey.JourneyAlternativeType;
import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.jcip.annotations.Immutable;

@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class JourneyAlternative2 {

    @JsonAlias("journeyID")
    @JsonProperty(value = "journeyId", required = true)
    private final String journeyId;

    @JsonProperty(value = "type")
    private final JourneyAlternativeType type;

    /**
     * Jackson can call this private constructor and then fill the annotated fields from the input.
     */
    private JourneyAlternative2() {
        // Defaults the type to UNKNOWN.
        this(JourneyAlternativeType.UNKNOWN);
    }

    /**
     * Code calling this directly gets an empty journey id alongside the given type.
     */
    public JourneyAlternative2(final JourneyAlternativeType type) {
        this.journeyId = "";
        this.type = type;
    }

    public final String getJourneyId() {
        return journeyId;
    }

    public final JourneyAlternativeType getType() {
        return type;
    }
}
