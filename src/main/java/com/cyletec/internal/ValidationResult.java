/*
 * Immutable JSON value pairing a correct flag with a description. It has no getters, so its fields
 * are reached only through Jackson's @JsonProperty mapping, and unknown properties are ignored on
 * read.
 */
package com.cyletec.internal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.jcip.annotations.Immutable;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@Immutable
public class ValidationResult {

    @JsonProperty("correct")
    private final boolean correct;

    @JsonProperty("description")
    private final String description;

    public ValidationResult(String description, boolean correct) {
        this.correct = correct;
        this.description = description;
    }

    /**
     * The private no-arg constructor gives a null description and correct set to false.
     */
    private ValidationResult() {
        this(null, false);
    }
}
