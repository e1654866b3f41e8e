/*
 * Deprecated Jackson model for a ticket: description entries, barcode and image URLs, an external
 * id, a status and an expiry timestamp. Both constructors set every string to "" and the expiry to
 * 0, and Jackson then overwrites whatever the JSON provides, ignoring unknown properties.
 */
package com.cyletec.internal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds data about a ticket.
 */
@Deprecated
@JsonIgnoreProperties(ignoreUnknown = true)
public class Ticket {
    @JsonProperty("description")
    private final Map<String, String> description = new ConcurrentHashMap<>();
    @JsonProperty("barcodeUrl")
    private final String barcodeUrl;
    @JsonProperty("externalId")
    private final String externalId;
    @JsonProperty("imageUrl")
    private final String imageUrl;
    @JsonProperty("status")
    private final String status;
    @JsonProperty("expiryTimestamp")
    private final long expiryTimestamp;

    private Ticket() {
        this(0);
    }

    public Ticket(int i) {
        this.externalId = "";
        this.barcodeUrl = "";
        this.imageUrl = "";
        this.status = "";
        this.expiryTimestamp = 0;
    }

    public final String getBarcodeUrl() {
        return barcodeUrl;
    }

    public final Map<String, String> getDescription() {
        // Callers get a read-only view of the map and cannot add or remove entries through it.
        return Collections.unmodifiableMap(description);
    }

    public final long getExpiryTimestamp() {
        return expiryTimestamp;
    }

    public final String getExternalId() {
        return externalId;
    }

    public final String getImageUrl() {
        return imageUrl;
    }

    public final String getStatus() {
        return status;
    }
}
