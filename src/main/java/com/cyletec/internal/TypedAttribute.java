/*
 * Immutable Jackson model of a typed attribute. It holds an id, label and type string, a value
 * whose type is bounded by Identified, modification and expiry times in epoch milliseconds, and
 * optional time-and-radius constraints and confidence. id, label, type and value must be present
 * in the input, and unknown fields are ignored. Null and empty properties are left out on output.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.Confidence;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.Instant;

import net.jcip.annotations.Immutable;

@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class TypedAttribute<T extends Identified> {

    @JsonCreator
    public TypedAttribute(
            @JsonProperty(value = "id", required = true) String id,
            @JsonProperty(value = "label", required = true) String label,
            @JsonProperty(value = "type", required = true) String type,
            @JsonProperty(value = "value", required = true) T value,
            @JsonProperty(value = "lastModified") long lastModified,
            @JsonProperty(value = "expires") long expires,
            @JsonProperty(value = "constraints") TimeAndRadiusFilter constraints,
            @JsonProperty(value = "confidence") Confidence confidence
    ) {
        this.id = id;
        this.label = label;
        this.type = type;
        this.value = value;
        this.lastModified = lastModified;
        this.expires = expires;
        this.constraints = constraints;
        this.confidence = confidence;
    }

    @JsonProperty("confidence")
    private final Confidence confidence;

    public final Confidence getConfidence() {
        // A missing confidence is reported as UNKNOWN, so this getter never returns null.
        return confidence == null ? Confidence.UNKNOWN : confidence;
    }

    @JsonProperty("constraints")
    private final TimeAndRadiusFilter constraints;

    public final TimeAndRadiusFilter getConstraints() {
        return constraints;
    }

    @JsonProperty("lastModified")
    private final long lastModified;

    @JsonProperty("expires")
    private final long expires;

    /**
     * 0 means no expiry and maps to null. Any other value is epoch milliseconds; for example, 1000
     * gives an Instant one second after the epoch.
     */
    public final Instant getExpiry() {
        return expires == 0 ? null : Instant.ofEpochMilli(expires);
    }

    /**
     * Returns the raw value, including 0 where getExpiry returns null.
     */
    public final long getExpiryMillis() {
        return expires;
    }

    @JsonProperty("id")
    private final String id;

    public final String getId() {
        return id;
    }

    @JsonProperty("label")
    private final String label;

    public final String getLabel() {
        return label;
    }

    @JsonProperty("type")
    private final String type;

    public final String getType() {
        return type;
    }

    @JsonProperty("value")
    private final T value;

    public final T getValue() {
        return value;
    }

}
