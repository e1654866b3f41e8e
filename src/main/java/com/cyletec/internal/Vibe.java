/*
 * Immutable Jackson model of a vibe, holding an id, score, timestamps, type, nudge content and
 * optional time-and-radius constraints. Unknown JSON properties are ignored. The id, type and
 * content are marked required.
 */
package com.cyletec.internal;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.jcip.annotations.Immutable;

@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class Vibe {
    @JsonProperty(value = "id", required = true)
    private final String vibeId;

    @JsonProperty("score")
    private final double score;

    @JsonProperty("lastUpdated")
    private final long lastUpdated;

    @JsonProperty("expires")
    private final long expires;

    @JsonProperty(value = "vibeType", required = true)
    private final String vibeType;

    @JsonProperty(value = "content", required = true)
    private final NudgeWrapper content;

    @JsonProperty("constraints")
    private final TimeAndRadiusFilter constraints;

    /**
     * Deserialization starts from empty content and empty constraints, and JSON properties that
     * are present replace these values.
     */
    private Vibe() {
        this(NudgeWrapper.EMPTY, TimeAndRadiusFilter.EMPTY);
    }

    /**
     * Apart from content and constraints, every field starts as an empty string or zero.
     */
    public Vibe(NudgeWrapper nudgeWrapper, TimeAndRadiusFilter constraints) {
        this.vibeId = "";
        this.score = 0.0;
        this.lastUpdated = 0L;
        this.expires = 0L;
        this.vibeType = "";
        this.content = nudgeWrapper;
        this.constraints = constraints;
    }

    /**
     * Gets the time and radius filter for this vibe during which it's accessible
     *
     * @return the filter
     */
    @Nullable
    public final TimeAndRadiusFilter getConstraints() {
        return constraints;
    }

    public final NudgeWrapper getContent() {
        return content;
    }

    public final long getExpires() {
        return expires;
    }

    public final String getVibeId() {
        return vibeId;
    }

    public final long getLastUpdated() {
        return lastUpdated;
    }

    public final String getVibeType() {
        return vibeType;
    }

}
