/*
 * Immutable JSON record pairing an id with a VibeJourney intent and the time it was created.
 * Jackson builds it through the annotated constructor, where id and intent are declared required,
 * and NON_EMPTY omits null or empty values on output.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.journey.VibeJourney;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.Instant;

import net.jcip.annotations.Immutable;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@Immutable
public class JourneyIntent {

    @JsonProperty("createdTimestamp")
    private final Instant createdTimestamp;
    @JsonProperty("id")
    private final String id;
    @JsonProperty("intent")
    private final VibeJourney intent;

    @JsonCreator
    public JourneyIntent(@JsonProperty(value = "id", required = true)  final String id,
                         @JsonProperty(value = "intent", required = true) final VibeJourney intent,
                         @JsonProperty("createdTimestamp") final Instant createdTimestamp) {
        this.id = id;
        this.intent = intent;
        // A missing or null timestamp becomes Instant.EPOCH, so getCreatedTimestamp never returns
        // null and such records compare as earlier than any real timestamp.
        this.createdTimestamp = createdTimestamp != null ? createdTimestamp : Instant.EPOCH;
    }

    public final Instant getCreatedTimestamp() {
        return this.createdTimestamp;
    }

    public final String getId() {
        return this.id;
    }

    public final VibeJourney getIntent() {
        return this.intent;
    }
}
