/*
 * Reads a set of geohash strings from responsePayload.geohashes, ignoring unknown fields at both
 * levels, and exposes them as a read-only set.
 */
package com.cyletec.data.api.model.sensing;

import com.cyletec.internal.BaseRecord;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.jcip.annotations.Immutable;

@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
public class GeohashSetResponse extends BaseRecord {

    /**
     * Starts as an empty payload, so getGeohashes returns an empty set when the JSON has no
     * responsePayload key.
     */
    @JsonProperty("responsePayload")
    private final GeohashPayload responsePayload = new GeohashPayload(0);

    public final Set<String> getGeohashes() {
        return Collections.unmodifiableSet(responsePayload.geohashes);
    }

    private GeohashSetResponse() {
        this(0);
    }

    public GeohashSetResponse(int i) {}

    @Immutable
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static final class GeohashPayload {

        @JsonProperty("geohashes")
        private final Set<String> geohashes = new HashSet<>();

        private GeohashPayload() {
            this(0);
        }

        public GeohashPayload(int i) {}
    }
}
