/*
 * Immutable Jackson payload holding a single config string, built through the annotated
 * constructor; extra JSON fields are ignored instead of failing deserialization.
 */
package com.cyletec.internal;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.jcip.annotations.Immutable;

@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConfigPayload {

    @JsonProperty("config")
    private final String config;

    @JsonCreator
    public ConfigPayload(@JsonProperty("config") String config) {
        this.config = config;
    }

    public final String getConfig() {
        return this.config;
    }
}
