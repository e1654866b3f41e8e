/*
 * Backend response whose "responsePayload" array is read into a list of GeoZone and exposed
 * read-only. The success flag comes from BaseRecord.
 */
package com.cyletec.internal;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.jcip.annotations.Immutable;

/**
 * Response carrying a list of payloads
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class PayloadResponse extends BaseRecord {
    /**
     * Starts empty, so a body without "responsePayload" leaves an empty list.
     */
    @JsonProperty("responsePayload")
    private final List<GeoZone> payloads = new ArrayList<>();

    private PayloadResponse() {
        this(0);
    }

    public PayloadResponse(int unused) {
    }

    @NonNull
    public final List<GeoZone> getPayloads() {
        // A read-only view over the same list, not a copy.
        return Collections.unmodifiableList(payloads);
    }
}
