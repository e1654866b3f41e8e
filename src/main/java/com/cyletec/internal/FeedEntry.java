/*
 * Jackson-bound record of one feed entry: id, score, last-updated time, vibe type, time-and-radius
 * constraints, content, template names and journey data. Jackson enters through the private no-arg
 * constructor, which fills every field with a default, then sets the annotated fields from JSON.
 * Unknown properties are ignored, and only id is marked required.
 */
package com.cyletec.internal;

import com.cyletec.data.api.model.feedv1.JourneyFeed;
import com.cyletec.model.domain.feed.content.ContentTemplate;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import net.jcip.annotations.Immutable;

@Deprecated(forRemoval = true)
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedEntry {

    @JsonProperty(required = true, value = "id")
    private final String id;

    @JsonProperty("score")
    private final double score;

    @JsonProperty("lastUpdated")
    private final long lastUpdated;

    @JsonProperty("vibeType")
    private final String vibeType;

    @JsonProperty("constraints")
    private final TimeAndRadiusFilter constraints;

    @JsonProperty("content")
    private final ContentTemplate content;

    /**
     * getContentTemplates returns an unmodifiable view of this list, so callers cannot change it.
     */
    @JsonProperty("contentTemplates")
    private final List<String> contentTemplates = new ArrayList<>();

    @JsonProperty("data")
    private final JourneyFeed data;

    private FeedEntry() {
        this(0);
    }

    /**
     * marker is not read, and every field gets an empty or default value. requireNonNullElse and
     * requireNonNullElseGet are given a literal null, so they always return the fallback, and
     * constraints, content and data are therefore never null after construction.
     */
    public FeedEntry(int marker) {
        this.id = "";
        this.score = 0.0d;
        this.lastUpdated = 0L;
        this.vibeType = "";
        this.constraints = Objects.requireNonNullElseGet(null, () -> new TimeAndRadiusFilter(null, null));
        this.content = Objects.requireNonNullElseGet(null, () -> new ContentTemplate(null, null, null, null));
        this.data = Objects.requireNonNullElse(null, JourneyFeed.EMPTY);
    }

    public final TimeAndRadiusFilter getConstraints() {
        return this.constraints;
    }

    public final ContentTemplate getContent() {
        return this.content;
    }

    public final List<String> getContentTemplates() {
        return Collections.unmodifiableList(this.contentTemplates);
    }

    public final String getId() {
        return this.id;
    }

    public final long getLastUpdated() {
        return this.lastUpdated;
    }

    public final double getScore() {
        return this.score;
    }

    public final String getVibeType() {
        return this.vibeType;
    }
}
