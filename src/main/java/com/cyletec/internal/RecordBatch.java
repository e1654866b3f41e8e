/*
 * Read-only holder of a Campaign list that Jackson fills from the JSON "data" array, ignoring
 * unknown properties. getCampaigns returns an unmodifiable view of that list.
 */
package com.cyletec.internal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.jcip.annotations.Immutable;

/**
 * A raw data collection root element
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class RecordBatch extends BaseRecord {

    @JsonProperty("data")
    private final List<Campaign> records = new ArrayList<>();

    @SuppressWarnings("unused")
    private RecordBatch() {
        // The int argument is unused; the list starts empty.
        this(0);
    }

    @SuppressWarnings("unused")
    public RecordBatch(final int unused) {
    }

    public final List<Campaign> getCampaigns() {
        return Collections.unmodifiableList(records);
    }

}
