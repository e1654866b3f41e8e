package com.cyletec.internal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.jcip.annotations.Immutable;

/**
 * A scored group of the legacy feed with its items. Unknown JSON fields are ignored, but a missing
 * "id" fails deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
@Deprecated(forRemoval = true)
public class ScoredFeedEntry {
    @JsonProperty(required = true, value = "id")
    private final String id;

    @JsonProperty("score")
    private final double score;

    @JsonProperty("lastUpdated")
    private final long lastUpdated;

    /**
     * Filled only by deserialization.
     */
    @JsonProperty("feedItems")
    private final List<VibeFeedItem> feedItems = new ArrayList<>();

    /**
     * No-arg constructor for Jackson. Fields start as empty or zero and are then set from the
     * JSON.
     */
    private ScoredFeedEntry() {
        id = "";
        score = 0.0;
        lastUpdated = 0L;
    }

    public final String getId() {
        return id;
    }

    public final double getScore() {
        return score;
    }

    public final long getLastUpdated() {
        return lastUpdated;
    }

    public final List<VibeFeedItem> getFeedItems() {
        return Collections.unmodifiableList(feedItems);
    }
}
