/*
 * Holds a feed read from JSON by Jackson. Unknown JSON fields are ignored, "id" is required, and
 * the feed items are handed out only as a read-only view.
 */
package com.cyletec.internal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.jcip.annotations.Immutable;

@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class FeedSnapshot {
    @JsonProperty(required = true, value = "id")
    private final String identifier;

    @JsonProperty("score")
    private final double score;

    @JsonProperty("lastUpdated")
    private final long lastUpdated;

    @JsonProperty("feedItems")
    private final List<Vibe> feedItems = new ArrayList<>();

    /**
     * No-argument constructor for Jackson. It only sets defaults, which Jackson then overwrites
     * from the JSON fields named in the annotations.
     */
    private FeedSnapshot() {
        this(0);
    }

    public FeedSnapshot(int ignored) {
        identifier = "";
        score = 0.0;
        lastUpdated = 0L;
    }

    /**
     * The view follows the backing list, but callers cannot add or remove items through it.
     */
    public final List<Vibe> getFeedItems() {
        return Collections.unmodifiableList(feedItems);
    }
}
