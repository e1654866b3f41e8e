/*
 * Jackson-read value holding one radius number from the required "radius" key. A payload without
 * that key fails, and extra keys are ignored.
 */
package com.cyletec.internal;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.jcip.annotations.Immutable;

@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class Radius {
    @JsonProperty("radius")
    private final double radius;

    @JsonCreator
    public Radius(@JsonProperty(value = "radius", required = true) double radius) {
        this.radius = radius;
    }

    public final double getRadius() {
        return radius;
    }
}
